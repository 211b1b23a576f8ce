package com.cylerix.android.keepsafe.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a URL to a file with OkHttp, reporting start, progress and completion on the main thread. */
public final class OkHttpDownloadKit {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Call> CALLS = new ConcurrentHashMap<>();

    private OkHttpDownloadKit() {
    }

    public static class DownloadRequest<T> {
        public String tag;
        public String url;
        public File file;
        /** Continue from the bytes already in file (Range request). */
        public boolean resumable;
    }

    public interface IDownloadListener<T> {
        /** Before the body is read: bytes already on disk and the total; false stops the download. */
        boolean onStart(DownloadRequest<T> request, long bytes, long total);

        void onProgress(DownloadRequest<T> request, long totalSize, long percent, long readSoFar);

        void onComplete(DownloadRequest<T> request, boolean success, Throwable error, boolean isCancelled);
    }

    public static class SimpleDownloadListener<T> implements IDownloadListener<T> {
        @Override
        public boolean onStart(DownloadRequest<T> request, long bytes, long total) {
            return true;
        }

        @Override
        public void onProgress(DownloadRequest<T> request, long totalSize, long percent, long readSoFar) {
        }

        @Override
        public void onComplete(DownloadRequest<T> request, boolean success, Throwable error, boolean isCancelled) {
        }
    }

    public static <T> void download(final DownloadRequest<T> request, final IDownloadListener<T> listener) {
        final long existing = request.resumable && request.file != null && request.file.exists() ? request.file.length() : 0L;
        Request.Builder builder = new Request.Builder().url(request.url);
        if (existing > 0) builder.header("Range", "bytes=" + existing + "-");
        final Call call = CLIENT.newCall(builder.build());
        if (request.tag != null) CALLS.put(request.tag, call);
        new Thread(() -> {
            boolean success = false;
            Throwable error = null;
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                boolean append = existing > 0 && response.code() == 206;
                long start = append ? existing : 0L;
                long total = body.contentLength() < 0 ? -1 : start + body.contentLength();
                final boolean[] go = {true};
                runOnMain(() -> go[0] = listener.onStart(request, start, total));
                if (go[0]) {
                    if (request.file.getParentFile() != null) request.file.getParentFile().mkdirs();
                    long read = start;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(request.file, append)) {
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            if (call.isCanceled()) break;
                            out.write(buf, 0, n);
                            read += n;
                            final long soFar = read;
                            final long percent = total > 0 ? soFar * 100 / total : 0;
                            MAIN.post(() -> listener.onProgress(request, total, percent, soFar));
                        }
                    }
                    success = !call.isCanceled();
                }
            } catch (Throwable t) {
                error = t;
            }
            if (request.tag != null) CALLS.remove(request.tag, call);
            final boolean ok = success;
            final Throwable err = error;
            MAIN.post(() -> listener.onComplete(request, ok, err, call.isCanceled()));
        }, "download-" + request.tag).start();
    }

    /** Stops the download started with this tag. */
    public static void cancel(String tag) {
        if (tag == null) return;
        Call call = CALLS.remove(tag);
        if (call != null) call.cancel();
    }

    private static void runOnMain(Runnable r) throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        final Object lock = new Object();
        final boolean[] done = {false};
        MAIN.post(() -> {
            r.run();
            synchronized (lock) {
                done[0] = true;
                lock.notifyAll();
            }
        });
        synchronized (lock) {
            while (!done[0]) lock.wait();
        }
    }
}
