/*
 * Talks to the file server over OkHttp: one call asks for an upload token for a file, another
 * reports a finished upload, and a helper hashes file contents with SHA-256. Both server calls
 * build their signature through GCSHttpBuild with the shared static header listener. They send
 * base, timestamp, nonce and sign plus any extra headers, and POST a JSON body. They run
 * synchronously on the caller's thread and turn failures into a null or -1 result instead of
 * throwing.
 */
package com.cylerix.android.keepsafe.util.gcs;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.common.MLog;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.http.OkHttpUtility;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCSTokenGet {

    /**
     * Shared by every request; it is set through UploadToGCS.setExtendHeadersListener and read at
     * each call, so a change affects later requests only.
     */
    public static OnExtendHeadersListener listener = null;

    /**
     * Lets the app add protocol headers to both requests; whatever getHeaders returns is also
     * folded into the signature unless shouldSkipHeader excludes that name.
     */
    public interface OnExtendHeadersListener {
        Map<String, String> getHeaders();//获取额外的请求头
        boolean shouldSkipHeader(String headerName);//针对特殊的协议 签名时跳过某个参数
    }

    /**
     * Sent as the apply_token value on every token request.
     */
    private static final String applyToken = "1";

    /**
     * Returns the parsed server reply, or null if the request or parsing fails; the caller checks
     * the code field.
     */
    public static TokenRespones requestToken(Context context, String bosHost,
                                             String fileKey, String fileName,
                                             String md5Key) {

        return postTokenRequest(context, bosHost, fileKey, fileName, applyToken, md5Key);
    }

    private static TokenRespones postTokenRequest(Context context, String bosHost,
                                                  String fileKey, String fileName,
                                                  String applyToken, String md5Key) {

        OkHttpClient client = OkHttpUtility.getClient();
        Request.Builder okRequest = new Request.Builder();
        // The get() here is replaced by the later post(...), so the request goes out as a POST.
        okRequest = okRequest.url(bosHost + "/file/token").get();
        try {
            // These three keys are signed, and the same three values go into the JSON body so the
            // server can check the signature against what it receives.
            TreeMap<String, Object> paramsMap = new TreeMap<>();
            paramsMap.put("apply_token", applyToken);
            paramsMap.put("file_key", fileKey);
            paramsMap.put("name", fileName);
            GCSHttpBuild httpBuild = new GCSHttpBuild(context, paramsMap, md5Key, listener);

            JSONObject bodyRequestObj = new JSONObject();
            bodyRequestObj.put("apply_token", applyToken);
            bodyRequestObj.put("file_key", fileKey);
            bodyRequestObj.put("name", fileName);

            okRequest.header("base", httpBuild.getBase())
                    .header("timestamp", String.valueOf(httpBuild.getTimestamp()))
                    .header("nonce", httpBuild.getNonce())
                    .header("sign", httpBuild.getSign());
            if (Constant.DEBUG) {
                Log.d("AAAAAAA 请求头  base", httpBuild.getBase());
                Log.d("AAAAAAA 请求头  timestamp", String.valueOf(httpBuild.getTimestamp()));
                Log.d("AAAAAAA 请求头  nonce", httpBuild.getNonce());
                Log.d("AAAAAAA 请求头  sign", httpBuild.getSign());
            }
            // The extra headers have to match what was signed, so they come from the same
            // GCSHttpBuild instance rather than from a second call to the listener.
            Map<String, String> extraHeaders = httpBuild.getExtraHeaders();
            if (null != extraHeaders) {
                addHeaders(okRequest, extraHeaders);
            }
            okRequest.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyRequestObj.toString()));
            Response abc = client.newCall(okRequest.build()).execute();
            if (null != abc) {
                ResponseBody body = abc.body();
                // string() reads the whole body; an empty or non-JSON body makes fromJson return
                // null or throw, and either way the catch below turns it into a null result.
                String respResult = body.string();
                Gson gson = new Gson();
                Type datumType = new TypeToken<TokenRespones>() {
                }.getType();
                TokenRespones demoBeens = gson.fromJson(respResult, datumType);
                // When data is missing, the reply is parsed a second time with the plain class and
                // returned as it is.
                if (null == demoBeens.data) {
                    demoBeens = gson.fromJson(respResult, TokenRespones.class);
                }
                return demoBeens;
            }
        } catch (Exception e) {
            System.out.println("~~~~~GCS token报错");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * header() replaces any earlier value with the same name, so an extra header named sign, for
     * example, would override the computed one.
     */
    private static void addHeaders(Request.Builder okRequest, Map<String, String> headers) {
        if (null != headers) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                okRequest.header(next.getKey(), next.getValue());
                if (Constant.DEBUG)
                    Log.d("AAAAAAA 请求头 ", next.getKey() + ": " + next.getValue());
            }
        }
    }


    /**
     * 上传成功之后调用该接口
     * @return : 服务器返回的code, 出错时为-1
     */
    public static int reportUploadSuccess(Context context, String bosHost, String userDynamicId, String bosPath, String md5Key) {
        OkHttpClient client = OkHttpUtility.getClient();
        Request.Builder okRequest = new Request.Builder();
        okRequest = okRequest.url(bosHost + "/file/success").get();
        try {
            // The body takes the form {"content":[{"file_key":id,"path":bosPath}]} with a single
            // entry.
            JSONArray contentArray = new JSONArray();
            JSONObject contentObj = new JSONObject();
            contentObj.put("file_key", userDynamicId);
            contentObj.put("path", bosPath);
            contentArray.put(contentObj);
            JSONObject wrapper = new JSONObject();
            wrapper.put("content", contentArray);

            TreeMap<String, Object> paramsMap = new TreeMap<>();
            // content is in the map only for GCSHttpBuild to skip it; it is not signed, so this
            // call signs only base, nonce, timestamp and any extra headers.
            paramsMap.put("content", contentArray);
            GCSHttpBuild httpBuild = new GCSHttpBuild(context, paramsMap, md5Key, listener);

            okRequest.header("base", httpBuild.getBase())
                    .header("timestamp", String.valueOf(httpBuild.getTimestamp()))
                    .header("nonce", httpBuild.getNonce())
                    .header("sign", httpBuild.getSign());
            if (Constant.DEBUG) {
                Log.d("AAAAAAA 请求头 base", httpBuild.getBase());
                Log.d("AAAAAAA 请求头 timestamp", String.valueOf(httpBuild.getTimestamp()));
                Log.d("AAAAAAA 请求头 nonce", httpBuild.getNonce());
                Log.d("AAAAAAA 请求头 sign", httpBuild.getSign());
            }

            Map<String, String> extraHeaders = httpBuild.getExtraHeaders();
            if (null != extraHeaders) {
                addHeaders(okRequest, extraHeaders);
            }
            okRequest.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), wrapper.toString()));
            Response abc = client.newCall(okRequest.build()).execute();
            if (null != abc) {
                ResponseBody body = abc.body();
                String respResult = body.string();

                JSONObject jsonObject = new JSONObject(respResult);
                // optInt gives 0 when the reply has no code field, so a missing code reads the
                // same as a zero code.
                int iRet = jsonObject.optInt("code");
                MLog.log("server iRet = " + iRet);
                return iRet;
            }else{
                MLog.log("server error");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Streams the input in 1 KB chunks so a large file is never held in memory whole, and closes
     * the stream whether hashing succeeds or fails; returns an empty string on any error.
     */
    public static String computeSha256(InputStream in) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[1024];
            while (true) {
                int byteNum = in.read(buffer, 0, buffer.length);
                if (byteNum == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, byteNum);
            }
            in.close();
            byte[] digest = messageDigest.digest();
            // A signum of 1 keeps the value positive. BigInteger drops leading zero bytes, and
            // %064x pads back to 64 lowercase hex digits, so a digest starting 0x00 0x3f still
            // gives a string starting 003f.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        return "";
    }
}
