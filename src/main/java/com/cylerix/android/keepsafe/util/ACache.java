package com.cylerix.android.keepsafe.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Small disk cache of strings with an expiry, one file per key under the app's cache directory
 * (after the well-known ASimpleCache). The file holds the expiry time in ms (0 = never) on the
 * first line and the value after it; an expired entry is deleted when read.
 */
public final class ACache {
    private static final String DIR_NAME = "ACache";
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
        ACache cache = INSTANCES.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /** Stores value under key for saveTimeSeconds seconds. */
    public synchronized void put(String key, String value, int saveTimeSeconds) {
        long expiry = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0L;
        write(key, expiry, value);
    }

    /** Stores value under key with no expiry. */
    public synchronized void put(String key, String value) {
        write(key, 0L, value);
    }

    /** The stored value, or null when there is none or it has expired. */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            String content = new String(readAll(file), StandardCharsets.UTF_8);
            int nl = content.indexOf('\n');
            if (nl < 0) {
                remove(key);
                return null;
            }
            long expiry = Long.parseLong(content.substring(0, nl));
            if (expiry != 0L && System.currentTimeMillis() > expiry) {
                remove(key);
                return null;
            }
            return content.substring(nl + 1);
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /** Deletes every expired or unreadable entry; returns how many files went. */
    public synchronized int purgeExpired() {
        File[] files = dir.listFiles();
        int removed = 0;
        if (files == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            boolean expired;
            try {
                String content = new String(readAll(file), StandardCharsets.UTF_8);
                int nl = content.indexOf('\n');
                long expiry = nl < 0 ? -1L : Long.parseLong(content.substring(0, nl));
                expired = expiry == -1L || (expiry != 0L && now > expiry);
            } catch (IOException | NumberFormatException e) {
                expired = true;
            }
            if (expired && file.delete()) {
                removed++;
            }
        }
        return removed;
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    private void write(String key, long expiry, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        dir.mkdirs();
        try {
            try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
                out.write((expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            // a cache that cannot be written behaves as empty
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private File fileOf(String key) {
        return new File(dir, String.valueOf(key.hashCode()) + "_" + Integer.toHexString(key.length()));
    }
}
