package com.skyunion.android.base.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** File copy and delete, and byte counts as text. */
public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FileUtils() {
    }

    /** Deletes a file or a folder with its content; true if nothing is left at the path. */
    public static boolean deleteFile(String path) {
        if (path == null) return false;
        return delete(new File(path));
    }

    private static boolean delete(File f) {
        if (!f.exists()) return true;
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) for (File c : children) delete(c);
        }
        return f.delete();
    }

    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null) return false;
        return copyFile(new File(src), new File(dst));
    }

    /** Copies a file, making the target's folders; false if the source is no file or on error. */
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) return false;
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static int unitIndex(double bytes) {
        int i = 0;
        while (bytes >= 1024 && i < UNITS.length - 1) {
            bytes /= 1024;
            i++;
        }
        return i;
    }

    /** The unit ("B", "KB", ...) a byte count is shown in. */
    public static String getSizeUnit(long bytes) {
        return UNITS[unitIndex(Math.max(0, bytes))];
    }

    /** The number for {@link #getSizeUnit(long)}, formatted with the pattern, e.g. "%.2f". */
    public static String getSizeValue(long bytes, String pattern) {
        double v = Math.max(0, bytes);
        int i = unitIndex(v);
        return String.format(Locale.US, pattern, v / Math.pow(1024, i));
    }

    /** A byte count as text, e.g. "1.50MB". */
    public static String formatFileSize(long bytes) {
        return getSizeValue(bytes, "%.2f") + getSizeUnit(bytes);
    }

    /** Size of the file at the path as text. */
    public static String getFileSize(String path) {
        if (path == null) return formatFileSize(0);
        return formatFileSize(new File(path).length());
    }
}
