/*
 * Gson target for the token reply: code holds the server status (UploadToGCS treats 0 as success)
 * and data holds the upload details, matched by field name.
 */
package com.cylerix.android.keepsafe.util.gcs;

public class TokenRespones {

    int code;
    TokenResponesData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public TokenResponesData getData() {
        return data;
    }

    public void setData(TokenResponesData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TokenRespones{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
