/*
 * Static helpers used across the app: a click debounce, the first integer in a string,
 * relative-time text, sharing a file only to listed apps, RecyclerView positioning, size
 * formatting and the status-bar icon. The only shared state is lastClickTime, which isFastClick
 * reads and writes.
 */
package com.cylerix.android.safebox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.safebox.R;
import com.skyunion.android.base.utils.FileProvider7;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    /**
     * Process-wide time of the last click that isFastClick accepted; it is not updated by clicks
     * it rejects.
     */
    private static long lastClickTime;

    /**
     * 判断两次点击的时间间隔（默认以500ms为标准）
     */
    public static boolean isFastClick() {
        // Rejected clicks do not move the window. An accepted click at 1000 ms is followed by 1300
        // (true), then 1600, which is 600 ms after 1000 and so returns false and records 1600. The
        // first call sees a huge difference from 0 and returns false. A zero or negative
        // difference also counts as not fast.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD > 0 && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Returns the first run of digits, e.g. "ab12c34" gives 12. A minus sign is ignored. With no
     * digits, matcher.group() throws IllegalStateException, and a run too large for int makes
     * parseInt throw.
     */
    public static int parseFirstInt(String content) {
        int num = 0;
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        matcher.find();
        num = Integer.parseInt(matcher.group());
        return num;
    }

    public static String formatTimeAgo(Context context, long timeStamp) {
        long nowStamp = System.currentTimeMillis();
        long diffStamp = nowStamp - timeStamp;
        // Integer division rounds down. 90 minutes gives the hour string with 1, 30 hours gives
        // "yesterday", and 49 hours gives a formatted date. Under one minute is shown as 1 minute.
        // A future timestamp makes minute negative and also takes the first branch.
        long minute = diffStamp / 1000L / 60L;
        if (minute <= 60) {
            if (minute == 0) {
                minute = 1;
            }

            return context.getResources().getString(R.string.notification_minute, String.valueOf(minute));
        } else {
            long hours = minute / 60L;
            if (hours <= 24) {
                return context.getResources().getString(R.string.notification_hour, String.valueOf(hours));
            } else {
                return hours <= 48 ? context.getResources().getString(R.string.time_yesterday) : TimeUtil.formatDate(timeStamp);
            }
        }
    }

    public static void shareMedia(Context context, String path, String type) {
        // Only apps whose package name is in the share_media_list array are offered, each package
        // at most once even if it has several share activities.
        List<String> shareWhiteList = Arrays.asList(context.getResources().getStringArray(R.array.share_media_list));
        List<String> packageNameList = new ArrayList<>();

        Intent share = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider7.getUriForFile(context, new File(path));
        share.setType(type);

        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(share, 0);
            if (!resolveInfoList.isEmpty()) {
                List<Intent> intentList = new ArrayList<>();
                for (ResolveInfo resInfo : resolveInfoList) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType(type);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    ActivityInfo activityInfo = resInfo.activityInfo;
                    if (shareWhiteList.contains(activityInfo.packageName)) {
                        if (!packageNameList.contains(activityInfo.packageName)) {
                            packageNameList.add(activityInfo.packageName);
                            intent.setPackage(activityInfo.packageName);
                            intentList.add(intent);
                        }
                    }
                }

                // The first listed app becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS. If no installed app is listed, remove(0) throws, which
                // the catch below logs, and nothing starts.
                Intent chooserIntent = Intent.createChooser(intentList.remove(0), context.getString(R.string.nav_share_title));
                if (chooserIntent == null) {
                    return;
                }

                // Add the remaining whitelisted apps to the intent chooser.
                Parcelable[] outArray = new Parcelable[intentList.size()];
                outArray = intentList.toArray(outArray);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, outArray);
                context.startActivity(chooserIntent);
            }
        } catch (Exception ex) {
            L.log("Unable to email logs " + ex.toString());
        }
    }

    /**
     * RecyclerView 滚动到指定位置
     */
    public static void scrollToPositionSmart(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        // Picks a scroll strategy by comparing the target with the visible range of the
        // LinearLayoutManager.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (position <= firstVisiblePosition) {
            // 跳转位置在firstItem 之前，直接scrollToPosition跳转
            recyclerView.scrollToPosition(position);
        } else if (position <= lastVisiblePosition) {
            // 跳转位置在firstItem 之后，lastItem 之间（显示在当前屏幕），scrollBy来滑动到指定位置
            int movePosition = position - firstVisiblePosition;
            int top = recyclerView.getChildAt(movePosition).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            // 跳转位置在lastItem 之后，直接scrollToPosition跳转
            recyclerView.scrollToPosition(position);
        }
    }

    /** Human-readable size, e.g. "1.2 MB"; a missing size reads as 0 B. */
    public static String formatFileSize(Context context, Long size) {
        return android.text.format.Formatter.formatFileSize(context, size == null ? 0L : size);
    }

    public static int getStatusBarIcon() {
        // The icon is the same drawable whatever the API level.
        int sdkInt = Build.VERSION.SDK_INT;
        return R.drawable.ic_statusbar_keeplock;
    }



}
