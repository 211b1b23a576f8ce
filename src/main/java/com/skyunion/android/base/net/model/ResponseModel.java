package com.skyunion.android.base.net.model;

import java.io.Serializable;

/** The server's JSON envelope: {"code", "success", "msg", "data"}. */
public class ResponseModel<T> implements Serializable {
    public int code;
    public boolean success;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "ResponseModel{code=" + code + ", success=" + success + ", msg=" + msg + ", data=" + data + "}";
    }
}
