// Stand-in for Android Upload Service (net.gotev.uploadservice), which no registry here serves. Uploads run
// with OkHttp on a background thread (no Android service, no notification) and report through the
// UploadStatusDelegate on the main thread.
package net.gotev.uploadservice;

/** How an upload's progress notification would read; this stand-in shows no notification. */
public class UploadNotificationConfig {
    private String title = "File Upload";

    public UploadNotificationConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
