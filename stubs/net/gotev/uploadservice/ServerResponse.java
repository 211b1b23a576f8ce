// Stand-in for Android Upload Service (net.gotev.uploadservice), which no registry here serves. Uploads run
// with OkHttp on a background thread (no Android service, no notification) and report through the
// UploadStatusDelegate on the main thread.
package net.gotev.uploadservice;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** What the server answered: status code, body and headers. */
public class ServerResponse {
    private final int httpCode;
    private final byte[] body;
    private final Map<String, String> headers;

    ServerResponse(int httpCode, byte[] body, Map<String, String> headers) {
        this.httpCode = httpCode;
        this.body = body == null ? new byte[0] : body;
        this.headers = Collections.unmodifiableMap(headers);
    }

    public int getHttpCode() {
        return httpCode;
    }

    public byte[] getBody() {
        return body;
    }

    public String getBodyAsString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
