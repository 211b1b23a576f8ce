package com.skyunion.android.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap making, scaling and compressing. */
public class BitmapUtil {
    /** Decoded skin bitmaps kept for reuse, by key. */
    public static final android.util.LruCache<String, Bitmap> bitmapCache = new android.util.LruCache<>(16);

    private BitmapUtil() {
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** Decodes image bytes and scales them to the given size; null for no or bad bytes. */
    public static Bitmap bytesToBitmap(byte[] bytes, int width, int height) {
        if (bytes == null || bytes.length == 0) return null;
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return decoded == null ? null : scaleBitmap(decoded, width, height);
    }

    /**
     * Writes a JPEG copy of the image at the quality (0..100) next to it ("name_c.jpg") and
     * returns its path; the original path if the image cannot be read or written.
     */
    public static String compressImage(String path, int quality) {
        if (path == null) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return path;
        File src = new File(path);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(src.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_c.jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), fos);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
