package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the large-file scan, by kind. The kinds use the trash types of the rows:
 * 8 image, 9 video, 10 audio, 4 APK, anything else other.
 */
public class LargeFiles {
    public static final int TYPE_APK = 4;
    public static final int TYPE_OTHER = 6;
    public static final int TYPE_IMAGE = 8;
    public static final int TYPE_VIDEO = 9;
    public static final int TYPE_AUDIO = 10;

    private final List<LargeFileBean> imageList = new ArrayList<>();
    private final List<LargeFileBean> videoList = new ArrayList<>();
    private final List<LargeFileBean> audioList = new ArrayList<>();
    private final List<LargeFileBean> apkList = new ArrayList<>();
    private final List<LargeFileBean> otherList = new ArrayList<>();

    public void add(int type, LargeFileBean bean) {
        switch (type) {
            case TYPE_IMAGE:
                imageList.add(bean);
                break;
            case TYPE_VIDEO:
                videoList.add(bean);
                break;
            case TYPE_AUDIO:
                audioList.add(bean);
                break;
            case TYPE_APK:
                apkList.add(bean);
                break;
            default:
                otherList.add(bean);
                break;
        }
    }

    public List<LargeFileBean> getImageList() {
        return imageList;
    }

    public List<LargeFileBean> getVideoList() {
        return videoList;
    }

    public List<LargeFileBean> getAudioList() {
        return audioList;
    }

    public List<LargeFileBean> getApkList() {
        return apkList;
    }

    public List<LargeFileBean> getOtherList() {
        return otherList;
    }

    public long getImageSize() {
        return sizeOf(imageList);
    }

    public long getVideoSize() {
        return sizeOf(videoList);
    }

    public long getAudioSize() {
        return sizeOf(audioList);
    }

    public long getApkSize() {
        return sizeOf(apkList);
    }

    public long getOtherSize() {
        return sizeOf(otherList);
    }

    public long getTotalSize() {
        return getImageSize() + getVideoSize() + getAudioSize() + getApkSize() + getOtherSize();
    }

    private static long sizeOf(List<LargeFileBean> list) {
        long total = 0L;
        for (LargeFileBean bean : list) {
            total += bean.size;
        }
        return total;
    }
}
