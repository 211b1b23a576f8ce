// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: picks a photo from the
// gallery or the camera through the platform intents, copies it into the app cache and compresses it.
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/** A TakePhoto call held back while its permissions are asked for: the proxy, the method and its arguments. */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
