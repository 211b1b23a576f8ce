/*
 * Builds the signed header values for one request to the file-token server. The constructor fills
 * a JSON device descriptor, a millisecond timestamp and a random nonce. It writes them, plus any
 * extra headers from the listener, into the caller's sorted parameter map and signs that map.
 * Callers then read the getters to set the base, timestamp, nonce and sign headers, and send the
 * extra headers too. All the work happens in the constructor, so each instance signs one parameter
 * set.
 */
package com.cylerix.android.keepsafe.util.gcs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.Utils;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.utils.IGGLibUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GCSHttpBuild {
    private String base;
    private long timestamp;
    private String nonce;
    private String sign;

    /**
     * Headers from the listener, or null when no listener was given or it returned null; they are
     * both signed and sent.
     */
    private Map<String, String> extraHeaders;

    public String getBase() {
        return base;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign;
    }

    /**
     * paramsMap is changed in place. Any exception while building is printed and swallowed, so the
     * fields not yet set stay null (timestamp stays 0); for example, sign stays null if the digest
     * step fails.
     */
    public GCSHttpBuild(Context context, TreeMap<String, Object> paramsMap, String md5Key,
                        GCSTokenGet.OnExtendHeadersListener headersListener) {
        try {
            JSONObject baseJsonObj = new JSONObject();
            baseJsonObj.put("os", 1);
            baseJsonObj.put("device_id", DeviceUtil.getDeviceId(context));
            baseJsonObj.put("user_id", 0);
            baseJsonObj.put("device_model", DeviceUtil.getDeviceModel());
            baseJsonObj.put("app_lang", "en");
            baseJsonObj.put("sys_lang", "en");
            baseJsonObj.put("app_version", AppUtil.getVersionName(context)); // app 版本号
            baseJsonObj.put("sys_version", String.valueOf(Build.VERSION.SDK_INT)); // 系统版本号
            baseJsonObj.put("channel", "");
            base = baseJsonObj.toString();
            // Milliseconds since the epoch; it is signed and sent as its decimal string.
            timestamp = System.currentTimeMillis();
            nonce = IGGLibUtils.getRandomString(10);

            // These are written into the caller's map. As a TreeMap it yields keys in sorted
            // order, e.g.
            // "apply_token=1&base={...}&file_key=...&name=...&nonce=...&timestamp=...&key=secret".
            paramsMap.put("base", base);
            paramsMap.put("nonce", nonce);
            paramsMap.put("timestamp", timestamp);
            // 添加额外的header
            if (null != headersListener) {
                extraHeaders = headersListener.getHeaders();
            }
            if (null != extraHeaders) {
                paramsMap.putAll(extraHeaders);
            }
            StringBuffer stringParams = new StringBuffer();
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Keys named content, or named by the listener as ones to skip, are left out of
                // the signed string but stay in the map; an empty key is still appended.
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("content")) {
                        continue;
                    }
                    if (null != headersListener) {
                        // 如果协议有 额外传输的内容则跳过
                        if (headersListener.shouldSkipHeader(key)) {
                            continue;
                        }
                    }
                }
                // append(Object) uses the value's string form, so a Long timestamp or a JSONArray
                // is signed as its text.
                stringParams.append(key).append("=");
                stringParams.append(value).append("&");
            }
            // The secret comes last, after all the sorted pairs, for example
            // apply_token=1&...&timestamp=123&key=<md5Key>.
            stringParams.append("key").append("=");
            // 日志中不输出签名密钥
            int keyStart = stringParams.length();
            stringParams.append(md5Key);
            if (Constant.DEBUG)
                Log.d("AAAAAAA 签名加密前", stringParams.substring(0, keyStart) + "***");
            // The server has to rebuild the same string in the same order to check this value; the
            // digest is upper-cased.
            sign = Utils.md5(stringParams.toString()).toUpperCase();
            if (Constant.DEBUG)
                Log.d("AAAAAAA 加密后", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }
}
