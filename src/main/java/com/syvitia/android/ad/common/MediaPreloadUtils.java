package com.syvitia.android.ad.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an ad's picture or video once into the cache folder, so it shows at once later. */
public class MediaPreloadUtils {

    public static File cacheFile(Context context, String url) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "ad_media");
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public static boolean isCached(Context context, String url) {
        return url != null && cacheFile(context, url).isFile();
    }

    /** Starts the download on a background thread unless the file is cached already. */
    public static void preloadImage(Context context, String url) {
        if (url == null || url.isEmpty() || isCached(context, url)) return;
        final Context app = context.getApplicationContext();
        new Thread(() -> download(app, url), "ad-media-preload").start();
    }

    static void download(Context context, String url) {
        File target = cacheFile(context, url);
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection c = null;
        try {
            target.getParentFile().mkdirs();
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            if (c.getResponseCode() != 200) return;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            tmp.renameTo(target);
        } catch (Exception e) {
            tmp.delete();
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
