// Stand-in for Android Upload Service (net.gotev.uploadservice), which no registry here serves. Uploads run
// with OkHttp on a background thread (no Android service, no notification) and report through the
// UploadStatusDelegate on the main thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/** Sends one file as the raw request body (default method POST). */
public class BinaryUploadRequest {
    private static final long PROGRESS_EVERY_MS = 300;

    private final Context context;
    private final String uploadId = UUID.randomUUID().toString();
    private final String serverUrl;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String method = "POST";
    private File file;
    private UploadNotificationConfig notificationConfig;
    private UploadStatusDelegate delegate;

    public BinaryUploadRequest(Context context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    public BinaryUploadRequest setMethod(String method) {
        this.method = method.toUpperCase(java.util.Locale.ROOT);
        return this;
    }

    public BinaryUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public BinaryUploadRequest setFileToUpload(String path) throws FileNotFoundException {
        File f = new File(path);
        if (!f.isFile()) {
            throw new FileNotFoundException("no file to upload at " + path);
        }
        this.file = f;
        return this;
    }

    public BinaryUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        this.notificationConfig = config;
        return this;
    }

    public BinaryUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /** Starts the upload on a background thread and returns its id. */
    public String startUpload() {
        if (file == null) {
            throw new IllegalArgumentException("Set the file to be used in the request body first!");
        }
        final File toSend = file;
        final String url = serverUrl;
        final String httpMethod = method;
        final Headers requestHeaders = Headers.of(headers);
        UploadService.pool().execute(() -> run(toSend, url, httpMethod, requestHeaders));
        return uploadId;
    }

    private void run(final File toSend, String url, String httpMethod, Headers requestHeaders) {
        final long start = System.currentTimeMillis();
        final long total = toSend.length();
        RequestBody body = new RequestBody() {
            private long lastReport;

            @Override
            public MediaType contentType() {
                String type = headers.get("Content-Type");
                return MediaType.parse(type != null ? type : "application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[8192];
                long sent = 0;
                try (InputStream in = new FileInputStream(toSend)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, read);
                        sent += read;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_EVERY_MS || sent == total) {
                            lastReport = now;
                            final UploadInfo info = new UploadInfo(uploadId, start, sent, total);
                            post(() -> delegate.onProgress(context, info));
                        }
                    }
                }
            }
        };
        Request request = new Request.Builder().url(url).headers(requestHeaders).method(httpMethod, body).build();
        try (Response response = UploadService.HTTP_STACK.execute(request)) {
            ResponseBody responseBody = response.body();
            byte[] bytes = responseBody == null ? new byte[0] : responseBody.bytes();
            Map<String, String> answerHeaders = new LinkedHashMap<>();
            for (String name : response.headers().names()) {
                answerHeaders.put(name, response.header(name));
            }
            final ServerResponse answer = new ServerResponse(response.code(), bytes, answerHeaders);
            final UploadInfo info = new UploadInfo(uploadId, start, total, total);
            if (response.isSuccessful()) {
                post(() -> delegate.onCompleted(context, info, answer));
            } else {
                post(() -> delegate.onError(context, info, answer, null));
            }
        } catch (final IOException | RuntimeException e) {
            final UploadInfo info = new UploadInfo(uploadId, start, 0, total);
            post(() -> delegate.onError(context, info, null, e));
        }
    }

    private void post(Runnable call) {
        if (delegate != null) {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
