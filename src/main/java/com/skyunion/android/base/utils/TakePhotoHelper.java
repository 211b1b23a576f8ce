package com.skyunion.android.base.utils;

import android.net.Uri;
import android.os.Environment;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;

import java.io.File;

/** Starts picking a photo through TakePhoto, compressed for upload. */
public class TakePhotoHelper {
    /** Pick from the gallery. */
    public static final int MODE_GALLERY = 0;
    /** Take a new photo with the camera. */
    public static final int MODE_CAMERA = 1;
    private static final int MAX_BYTES = 200 * 1024;
    private static final int MAX_PIXEL = 1280;

    private static final TakePhotoHelper INSTANCE = new TakePhotoHelper();

    private TakePhotoHelper() {
    }

    public static TakePhotoHelper getInstance() {
        return INSTANCE;
    }

    /** Picks (mode 0) or takes (mode 1) one photo, compressed to at most 200 KB and 1280 px. */
    public void takePhoto(TakePhoto takePhoto, int mode) {
        if (takePhoto == null) return;
        takePhoto.onEnableCompress(new CompressConfig.Builder()
                .setMaxSize(MAX_BYTES)
                .setMaxPixel(MAX_PIXEL)
                .create(), false);
        if (mode == MODE_CAMERA) {
            File dir = new File(Environment.getExternalStorageDirectory(), "temp");
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            takePhoto.onPickFromCapture(Uri.fromFile(file));
        } else {
            takePhoto.onPickFromGallery();
        }
    }
}
