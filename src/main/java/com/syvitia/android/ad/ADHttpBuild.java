/*
 * Builds signed ad-request parameters in the constructor. base is a JSON string of device, app,
 * screen and network fields, timestamp is the current time in milliseconds, and nonce is a
 * 10-character random string from IGGLibUtils. sign is a digest over those three plus the app key.
 * The getters return these values, and the setters only replace them.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.android.ad.common.NetWorkTypeUtils;
import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.DisplayUtil;
import com.syvitia.common.Utils;
import com.syvitia.libs.base.utils.IGGLibUtils;
import com.syvitia.libs.statistics.IGGAgent;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class ADHttpBuild {

    private static final String TAG = "ADHttpBuild";

    private String base;
    private long   timestamp;
    private String nonce;
    private String sign;

    public String getBase() {
        return base;
    }

    /**
     * The setters do not touch sign, so changing base, timestamp or nonce leaves the sign computed
     * in the constructor.
     */
    public void setBase(String base) {
        this.base = base;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public ADHttpBuild(Context context, String appkey, String system_language, String appId, String product_id) {
        // Any exception is printed and swallowed, and fields not yet assigned stay null or 0; a
        // failure before the last step leaves sign null.
        try {

            JSONObject bobj = new JSONObject();
            bobj.put("os", 1);
            bobj.put("device_id", DeviceUtil.getDeviceId(context));
            bobj.put("guid", IGGAgent.getAdvertisingId(context));
            bobj.put("device_model", DeviceUtil.getDeviceModel());
            bobj.put("app_lang", system_language);
            bobj.put("sys_lang", DeviceUtil.getSystemLanguage());
            bobj.put("app_version", "12000002");
            bobj.put("sys_version", Build.VERSION.RELEASE);
            bobj.put("channel", "");
            bobj.put("version_name", AppUtil.getVersionName(context));
            bobj.put("i_sys_version", String.valueOf(Build.VERSION.SDK_INT));
            bobj.put("app_id", appId);
            bobj.put("ad_app_id", product_id);
            bobj.put("network_type", NetWorkTypeUtils.getNetWorkType());
            bobj.put("screen_width", DisplayUtil.getScreenWidth());
            bobj.put("screen_height", DisplayUtil.getScreenHeight());

            base = bobj.toString();
            timestamp = System.currentTimeMillis();
            nonce = IGGLibUtils.getRandomString(10);
            //签名

            TreeMap<String, Object> sendobj = new TreeMap<>();
            // TreeMap iterates keys in sorted order, so the signed text lists base, nonce and
            // timestamp in that order.
            sendobj.put("base", base);
            sendobj.put("nonce", nonce);
            sendobj.put("timestamp", timestamp);

            StringBuffer signBuffer = new StringBuffer();
            Set<Map.Entry<String, Object>> set = sendobj.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // An entry keyed content would be left out of the signed text; base, nonce and
                // timestamp all pass this check.
                if (!TextUtils.isEmpty(key) && key.equals("content")) {
                    continue;
                }
                signBuffer.append(key).append("=").append(value).append("&");
            }
            // With base B, nonce N and timestamp T the text becomes
            // base=B&nonce=N&timestamp=T&key=K, with the key joined last and no trailing
            // ampersand.
            signBuffer.append("key").append("=").append(appkey);

            // Utils.md5 of that text, upper-cased; the result is also logged at error level.
            sign = Utils.md5(signBuffer.toString()).toUpperCase();
            Log.e(TAG, "setSign MD5 = " + sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
