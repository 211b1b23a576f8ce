// Stand-in for Android Upload Service (net.gotev.uploadservice), which no registry here serves. Uploads run
// with OkHttp on a background thread (no Android service, no notification) and report through the
// UploadStatusDelegate on the main thread.
package net.gotev.uploadservice.http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/** Runs one HTTP request. */
public interface HttpStack {
    Response execute(Request request) throws IOException;
}
