package com.skyunion.android.base.net.model;

import java.io.IOException;

/** A server answer that the app cannot use, with the server's code and message. */
public class ResponseError extends IOException {
    private int code;
    private String message;

    public ResponseError() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
