/*
 * Uploads a local file to cloud storage with an HTTP PUT through the Android upload service and
 * reports progress and outcome to a listener. One shared instance keeps the context, server URL,
 * bearer token and its expiry. upload takes one of two paths. Without a usable token it first asks
 * the server for one, and the reply also names the target path. Otherwise it builds the target
 * itself from a configured domain and the file's hash. Both paths end in dispatchUpload, and init
 * must run first so the context and server URL are set.
 */
package com.cylerix.android.keepsafe.util.gcs;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.common.MLog;
import com.syvitia.libs.base.http.OkHttpUtility;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

public class UploadToGCS {

    /**
     * Eagerly created singleton; all the state below is shared by every caller.
     */
    private static UploadToGCS instance = new UploadToGCS();

    public static UploadToGCS getInstance() {
        return instance;
    }

    private Context context;
    private String serverUrl;
    private UploadNotificationConfig notificationConfig = new UploadNotificationConfig();
    /**
     * Holds each running upload's delegate by upload id until error, cancel or completion removes
     * it.
     */
    private ConcurrentHashMap<String, UploadStatusDelegate> uploadDelegates = new ConcurrentHashMap<>();

    private String token;
    /**
     * Epoch milliseconds compared with System.currentTimeMillis; to upload, a value of 0 means the
     * token never expires.
     */
    private long tokenExpire;

    private UploadToGCS() {

    }

    @SuppressWarnings("unused")
    public void init(Context context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
        // Sets the upload service namespace for the whole process, so it is in place before the
        // first startUpload.
        UploadService.NAMESPACE = "com.syvitia.libs.statistics";
    }

    /**
     * A token set here while tokenExpire is still 0 is used indefinitely by upload.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public interface UploadFileListener {
        void onStart(String uploadID);

        void onProgress(String uploadID, long uploadedBytes, long totalBytes);

        void onError(String uploadID, String errMsg);

        void onSuccess(String uploadID, String serverUrl);
    }

    @SuppressWarnings("unused")
    public void upload(String md5Key, String filePath, UploadFileListener listener) {
        // With the token set and tokenExpire 0, the else branch runs every time; with the token
        // set and tokenExpire already passed, the server is asked again.
        if (token == null || (tokenExpire != 0 && System.currentTimeMillis() > tokenExpire)) {
            // No ready token, create one first
            uploadWithFreshToken(md5Key, filePath, listener);
        } else {
            // If token is ready
            uploadFileAsync(md5Key, filePath, listener);
        }
    }

    /**
     * Runs on a background thread and always returns null. The target object is common_dev/ plus
     * the upper-cased hash plus .jpg, whatever the file's real type, and exist 0 forces a real
     * transfer.
     */
    private TokenRespones uploadWithDefaultToken(String filePath, String md5Key, UploadFileListener listener) throws Exception {
        File file = new File(filePath);
        if (file.exists()) {
            TokenResponesData tokenBean = new TokenResponesData();
            // The system property gcs.storage.url overrides the default bucket URL.
            tokenBean.setDomain(System.getProperty("gcs.storage.url", "https://storage.googleapis.com/example-bucket"));
            // Each file goes to its own object, named by the SHA-256 of its contents.
            tokenBean.setPath("common_dev/" + GCSTokenGet.computeSha256(new FileInputStream(file)).toUpperCase() + ".jpg");
            tokenBean.setExist(0);
            dispatchUpload(md5Key, filePath, listener, tokenBean);
        } else if (listener != null) {
            listener.onError("", "File not found");
        }
        return null;
    }

    /**
     * Only a thrown exception reaches the continuation as a fault and produces Upload failed, for
     * example when the file disappears between the exists check and opening it; other outcomes
     * report through dispatchUpload.
     */
    private void uploadFileAsync(final String md5Key, final String filePath, final UploadFileListener listener) {
        Task.callInBackground(new Callable<TokenRespones>() {
            @Override
            public TokenRespones call() throws Exception {

                return uploadWithDefaultToken(filePath, md5Key, listener);
            }
        }).continueWith(new Continuation<TokenRespones, Object>() {
            @Override
            public Object then(Task<TokenRespones> task) throws Exception {
                if (task.isFaulted() && listener != null) {
                    listener.onError("", "Upload failed");
                }
                return null;
            }
        });
    }

    /**
     * The token fetch and file hashing run off the caller's thread; the continuation then passes
     * the reply to onTokenResponse.
     */
    private void uploadWithFreshToken(final String md5Key, final String filePath, final UploadFileListener listener) {
        Task.callInBackground(new Callable<TokenRespones>() {
            @Override
            public TokenRespones call() throws Exception {
                return requestToken(filePath, md5Key);
            }
        }).continueWith(new Continuation<TokenRespones, Object>() {
            @Override
            public Object then(Task<TokenRespones> task) throws Exception {
                return onTokenResponse(listener, md5Key, filePath, task);
            }
        });
    }

    private TokenRespones requestToken(String filePath, String md5Key) throws Exception {
        // upload comes here only when the token is null or past its expiry, so this guard normally
        // holds; a tokenExpire of 0 always passes it.
        if (token == null || System.currentTimeMillis() > tokenExpire) {
            // Re-request token if it's not ready or expired
            File file = new File(filePath);
            if (file.exists()) {
                String filename = file.getName();
                // The lowercase hash is the file key sent to the server, unlike the upper-cased
                // hash used in default paths.
                String filekey = GCSTokenGet.computeSha256(new FileInputStream(file));
                TokenRespones tokenRespones = GCSTokenGet.requestToken(context, serverUrl, filekey, filename, md5Key);
                // The token and expiry are stored only on code 0, so a failed reply keeps the
                // previous values and returns null.
                if (tokenRespones != null && tokenRespones.getCode() == 0) {
                    tokenExpire = tokenRespones.getData().getExpire();
                    token = tokenRespones.getData().getToken();
                    return tokenRespones;
                }
            }
        }
        return null;
    }

    /**
     * A null result covers a missing file, a failed request or a non-zero code, and all of them
     * are reported as Server error.
     */
    private Object onTokenResponse(UploadFileListener listener, String md5Key, String filePath, Task<TokenRespones> task) throws Exception {
        TokenRespones tokenRespones = task.getResult();
        if (tokenRespones == null) {
            if (listener != null) {
                listener.onError("", "Server error");
            }
            return null;
        }
        dispatchUpload(md5Key, filePath, listener, tokenRespones.getData());
        return null;
    }

    private void dispatchUpload(String md5Key, final String filePath, final UploadFileListener listener, final TokenResponesData tokenBean) {
        // File has already uploaded if "exist" flag is set to 1
        if (tokenBean.getExist() == 1) {
            if (listener != null) {
                if (tokenBean.getPath() != null && tokenBean.getDomain() != null) {
                    // For example, domain d and path p/x.jpg give d/p/x.jpg, while a path that
                    // already contains d is passed on as it is.
                    if (tokenBean.getPath().contains(tokenBean.getDomain())) {
                        // Already full path?
                        listener.onSuccess("", tokenBean.getPath());
                    } else {
                        listener.onSuccess("", tokenBean.getDomain() + "/" + tokenBean.getPath());
                    }
                } else {
                    listener.onError("", "server error");
                }
            }
            return;
        }

        // Do actual PUT request!
        final String url = tokenBean.getDomain() + "/" +
                tokenBean.getPath();

        OkHttpClient client = OkHttpUtility.getClient();
        // Replaces the upload service's global HTTP stack on every dispatch, so all uploads use
        // the shared OkHttp client.
        UploadService.HTTP_STACK = new OkHttpStack(client);
        try {
            final UploadStatusDelegate delegate = new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    if (listener != null) {
                        listener.onProgress(uploadInfo.getUploadId(),
                                uploadInfo.getUploadedBytes(),
                                uploadInfo.getTotalBytes());
                    }
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    if (listener != null) {
                        listener.onError(uploadInfo.getUploadId(), "Upload Failed");
                    }
                    uploadDelegates.remove(uploadInfo.getUploadId());
                }

                @Override
                public void onCompleted(Context context, final UploadInfo uploadInfo, ServerResponse serverResponse) {
                    if (listener != null) {
                        listener.onSuccess(uploadInfo.getUploadId(), url);
                    }
                    // The listener hears of success before the server is told; the report runs in
                    // the background, hashes the file again, and its returned code is not checked.
                    Task.callInBackground(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            String filekey = GCSTokenGet.computeSha256(new FileInputStream(filePath));
                            // Report to server
                            GCSTokenGet.reportUploadSuccess(context, serverUrl, filekey, tokenBean.getPath(), md5Key);
                            // Remove upload delegate
                            uploadDelegates.remove(uploadInfo.getUploadId());
                            return null;
                        }
                    });
                    // Logged right after the background task starts, so the count may still
                    // include this upload.
                    MLog.debug("AAAAAA", "left:" + uploadDelegates.size());
                }

                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {
                    if (listener != null) {
                        listener.onError(uploadInfo.getUploadId(), "Upload Cancelled");
                    }
                    uploadDelegates.remove(uploadInfo.getUploadId());
                }
            };
            // The Authorization header uses whatever value the token field holds at this moment.
            String id = new BinaryUploadRequest(this.context, url)
                    .setMethod("PUT")
                    .addHeader("Authorization", "Bearer " + this.token) // GCS token auth
                    .setFileToUpload(filePath)
                    .setNotificationConfig(notificationConfig)
                    .setDelegate(delegate)
                    .startUpload();

            // Remember delegate, so that it can be removed when done
            uploadDelegates.put(id, delegate);

            // Notify
            if (listener != null) {
                listener.onStart(id);
            }

        } catch (Exception exc) {
            // Here the exception is logged and reported to the listener through onError.
            Log.e("AndroidUploadService", exc.getMessage(), exc);
            if (listener != null) {
                listener.onError("", "Upload Failed");
            }
        }
    }

    /**
     * Stores the listener in GCSTokenGet's static field, so it applies to every later token and
     * success request in the process.
     */
    public static void setExtendHeadersListener(GCSTokenGet.OnExtendHeadersListener headersListener) {
        GCSTokenGet.listener = headersListener;
    }
}
