package com.syvitia.android.ad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.statistics.ADBaseEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class TagInstallEvent extends ADBaseEvent {

    private List<PackageInfo> adBodyParam;

    /**
     * This is the sentinel the external storage getters return when no size can be read.
     */
    private final static int ERROR = -1;

    public void setAdBodyParam(List<PackageInfo> adBodyParam) {
        this.adBodyParam = adBodyParam;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }


    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        JsonObject adBody = new JsonObject();
        adBody.addProperty("event", "adAppInfo");

        JsonArray packageNameArray = new JsonArray();
        // setAdBodyParam must be called first, because a null list throws here.
        for (PackageInfo packageInfo : adBodyParam) {
            packageNameArray.add(packageInfo.packageName);
        }
        // The package names go in as the array's string form, not as a nested array.
        adBody.addProperty("package_list", packageNameArray.toString());
        // ssd总内存
        try {
            adBody.addProperty("ssd_memery", formatFileSize(getTotalExternalMemorySize()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ssd剩余内存
        try {
            adBody.addProperty("ssd_remaining_memery", formatFileSize(getAvailableExternalMemorySize()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 内部存储总内存
        try {
            adBody.addProperty("internal_memery", formatFileSize(getTotalInternalMemorySize()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 内部存储剩余内存
        try {
            adBody.addProperty("internal_remaining_memery", formatFileSize(getAvailableInternalMemorySize()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ram共计内存大小
        try {
            adBody.addProperty("ram_memery", formatFileSize(getTotalMemorySize(context)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ram 剩余内存大小
        try {
            adBody.addProperty("ram_remaining_memery", formatFileSize(getAvailableMemory(context)));
        } catch (Exception e) {
            e.printStackTrace();
        }


        adBody.addProperty("timestamp", System.currentTimeMillis());
        body.add(adBody);
        return body;
    }

    @Override
    public void failed(Context context, String resp) {
    }

    @Override
    protected void success(Context context) {
        // Only a successful send stores the report time, so a failure leaves the previous time in
        // place.
        SharedprefApi.setLastReportInstallTime(context, System.currentTimeMillis());
    }

    /**
     * 外部存储是否可用
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取ssd还可用的内存
     */
    public static long getAvailableExternalMemorySize() throws Exception {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0, availableBlocks = 0;
            // The long getters exist from API 18, and older devices use the int ones. Block size
            // is a long, so the product is computed in long either way.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        } else {
            // ERROR is returned when external storage is not mounted.
            return ERROR;
        }

    }

    /**
     * 获取ssd总内存
     */
    public static long getTotalExternalMemorySize() throws Exception {
        // Unlike the available-size getter, any failure here returns ERROR instead of throwing.
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = 0, totalBlocks = 0;
                if (Build.VERSION.SDK_INT >= 18) {
                    blockSize = stat.getBlockSizeLong();
                    totalBlocks = stat.getBlockCountLong();
                } else {
                    blockSize = stat.getBlockSize();
                    totalBlocks = stat.getBlockCount();
                }
                return totalBlocks * blockSize;
            } else {
                return ERROR;
            }

        } catch (Exception e) {
            return ERROR;
        }

    }

    /**
     * 获取ram共计内存大小
     */
    public static long getTotalMemorySize(Context context) throws Exception {
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 2048);
            String line = bufferedReader.readLine();
            int startIndex = line.indexOf("MemTotal:");
            line = line.substring(startIndex);
            bufferedReader.close();
            // Only the first line is read, so MemTotal must be on it. Non-digits are stripped and
            // kB are turned into bytes: "MemTotal: 3809284 kB" gives 3809284 * 1024 = 3900706816.
            // A count above Integer.MAX_VALUE throws NumberFormatException, which only the
            // caller's catch stops. An IOException yields 0.
            initial_memory = Integer.parseInt(line.replaceAll("\\D+", ""))
                    * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
        } catch (IOException e) {
            e.printStackTrace();
        }
        return initial_memory;
    }

    /**
     * 获取ram剩余内存大小
     */
    public static long getAvailableMemory(Context context) throws Exception {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // availMem is in bytes.
        return memoryInfo.availMem;
    }


    private long getAvailableInternalMemorySize() throws Exception {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0, availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    private long getTotalInternalMemorySize() throws Exception {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0, totalBlocks = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }

        return totalBlocks * blockSize;
    }

    /**
     * 转换文件大小，单位GB
     */
    public static String formatFileSize(long fileSize) {
        String fileSizeString = "";
        try {
            DecimalFormat df = new DecimalFormat("#0.#");
            // Bytes are divided by 1024^3 and shown with at most one decimal: 1610612736 gives
            // "1.5" and 3221225472 gives "3".
            double unit = 1024 * 1024 * 1024;
            fileSizeString = df.format((double) fileSize / unit);
        } catch (Exception e) {
            return fileSizeString;
        }
        return fileSizeString;
    }
}
