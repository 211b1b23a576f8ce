// Stand-in for Android Upload Service (net.gotev.uploadservice), which no registry here serves. Uploads run
// with OkHttp on a background thread (no Android service, no notification) and report through the
// UploadStatusDelegate on the main thread.
package net.gotev.uploadservice;

import android.content.Context;

/** Told, on the main thread, how an upload goes. */
public interface UploadStatusDelegate {
    void onProgress(Context context, UploadInfo uploadInfo);

    /** serverResponse is null when no answer came (exception says why). */
    void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception);

    void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(Context context, UploadInfo uploadInfo);
}
