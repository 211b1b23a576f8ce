// Stand-in for Android Upload Service (net.gotev.uploadservice), which no registry here serves. Uploads run
// with OkHttp on a background thread (no Android service, no notification) and report through the
// UploadStatusDelegate on the main thread.
package net.gotev.uploadservice;

import net.gotev.uploadservice.http.HttpStack;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Settings shared by all uploads, and the threads they run on. */
public final class UploadService {
    /** The app's namespace for upload broadcasts (kept for callers; nothing is broadcast). */
    public static String NAMESPACE = "net.gotev";
    /** The HTTP stack uploads use. */
    public static HttpStack HTTP_STACK = new OkHttpStack();
    /** At most this many uploads run at once. */
    public static int UPLOAD_POOL_SIZE = 3;

    private static ExecutorService pool;

    private UploadService() {
    }

    static synchronized ExecutorService pool() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(Math.max(1, UPLOAD_POOL_SIZE));
        }
        return pool;
    }
}
