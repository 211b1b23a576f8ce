/*
 * Signs each request passing through this interceptor and reacts to one result code in the
 * response. intercept gives a bodiless POST an empty JSON body, then signRequest adds base, nonce,
 * timestamp, optional token and sign headers, where sign is an MD5 over those values plus the
 * request body. After the call, the response body is parsed as a ResponseModel only so its code
 * can go to handleResultCode, and the response itself is returned. checkSnid, an override of the
 * base interceptor, makes a blocking user-info call and stores the user id when none is saved.
 */
package com.cylerix.android.keepsafe.data.net

import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.android.skyunion.statistics.Crashlytics
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.receiver.CheckUpEventError
import com.cylerix.android.keepsafe.receiver.CheckUpEventSuccess
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.util.CleanTimeUtil
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.google.gson.Gson
import com.syvitia.libs.base.utils.IGGLangUtil
import com.skyunion.android.base.common.UserHelper
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.net.interceptor.HeaderInterceptor
import com.skyunion.android.base.net.model.ResponseError
import com.skyunion.android.base.net.model.ResponseModel
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.EncryptUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.HashMap

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

import org.json.JSONException
import org.json.JSONObject

class KtHttpHeaderInterceptor : HeaderInterceptor() {
    /**
     * These names serve both as header names and as keys in the sign string; data is used only
     * inside the sign and never becomes a header.
     */
    private val baseKey = "base"
    private val timestampKey = "timestamp"
    private val nonceKey = "nonce"
    private val signKey = "sign"
    private val tokenKey = "token"
    private val dataKey = "data"
    private val deviceIdKey = "device_id"
    private val logTag: String = javaClass.simpleName
    private val random = SecureRandom()

    private fun generateNonce(): String {
        val nonce = StringBuilder()
        // Ten letters, each drawn from a to z, give 26^10 possible nonces.
        for (i in 0..9) {
            nonce.append(('a' + random.nextInt(26)))
        }
        return nonce.toString()
    }

    private fun buildDeviceInfo(): String {
        // If a JSONException is thrown, filling stops at the failing key and the partly filled
        // object is still returned.
        val deviceInfo = JSONObject()
        try {
            val deviceId = DeviceUtils.getDeviceId()
            deviceInfo.put(deviceIdKey, deviceId)
            // 操作系统类型：1-Android
            deviceInfo.put("os", 1)
            deviceInfo.put("device_model", Build.BRAND + " " + Build.MODEL)
            deviceInfo.put("app_lang", LocalManageUtil.getLanguageCode(com.skyunion.android.base.BaseApp.getInstance().context))
            deviceInfo.put("sys_lang", IGGLangUtil.getSystemLanguage())
            deviceInfo.put("app_version", 10001303.toString())
            deviceInfo.put("sys_version", Build.VERSION.RELEASE)
            deviceInfo.put("channel", "gms")
            deviceInfo.put(
                "timezone",
                "GMT" + CleanTimeUtil.getTimeZoneOffset()
            )
            deviceInfo.put("guid", Constants.GUID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return deviceInfo.toString()
    }

    /**
     * Returns a new request carrying the signing headers; the body is left as it was.
     */
    private fun signRequest(request: Request): Request {
        val params = HashMap<String, String>()
        params[baseKey] = buildDeviceInfo()
        // A request with no body has no data entry, so its sign covers only base, nonce, timestamp
        // and, if present, token.
        request.body()?.run {
            params[dataKey] = readRequestBody(this)
        }
        params[nonceKey] = generateNonce()
        // Epoch milliseconds at signing time.
        params[timestampKey] = "${System.currentTimeMillis()}"
        val token = UserHelper.getToken()
        // With no token the token key is absent, so it is neither signed nor sent as a header.
        if (token != null) {
            params[tokenKey] = token
        }
        params[signKey] = computeSign(params)
        // The body is needed only to compute the sign; it is removed afterwards so it is not
        // copied into a header.
        if (params.containsKey(dataKey)) {
            params.remove(dataKey)
        }
        val requestBuilder = request.newBuilder()
        // Headers follow HashMap iteration order, which does not matter for the sign because
        // computeSign joins keys in a fixed order.
        params.keys.forEach { key ->
            requestBuilder.addHeader(key, params[key] ?: "")
        }
        return requestBuilder.build()
    }

    /**
     * Keys are joined in this fixed order, not HashMap order, so the sign is stable. With no token
     * or data, the string is base=…&nonce=…&timestamp=…, then the suffix with no separator, then
     * MD5 in upper case.
     */
    private fun computeSign(params: HashMap<String, String>): String {
        val sb = StringBuilder()
        arrayOf(baseKey, dataKey, nonceKey, timestampKey, tokenKey).forEach {
            if (params.containsKey(it)) {
                if (sb.isNotEmpty()) {
                    sb.append("&")
                }
                sb.append(it).append("=").append(params[it])
            }
        }
        sb.append("YOUR_SIGN_SECRET")
        return EncryptUtils.MD5(sb.toString()).uppercase()
    }

    private fun readRequestBody(requestBody: RequestBody): String {
        val buffer = Buffer()
        requestBody.writeTo(buffer)
        // A charset named in the content type wins; for example, application/json;charset=utf-8
        // yields UTF-8, and a body with no content type is also read as UTF-8.
        var charset = Charset.forName("UTF-8")
        val contentType = requestBody.contentType()
        if (contentType != null) {
            charset = contentType.charset(charset)
        }
        return buffer.readString(charset!!)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var builder = request.newBuilder()

        if (request.method() == "POST") {
            val requestBody = request.body()
            // && binds tighter than ||, so the empty "{}" body is added when the body is null or
            // when it has both zero length and no content type; a zero-length body that has a
            // content type is kept.
            if (requestBody == null || requestBody.contentLength() <= 0L && requestBody.contentType() == null) {
                builder = builder.post(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"),
                        "{}"
                    )
                )
            }
        }
        val newRequest = builder.build()
        val finalRequest = signRequest(newRequest)
        val url = finalRequest.url().toString()
        // Every signed URL is written to the Crashlytics log at error level before the call.
        Crashlytics.log(Log.ERROR, "LockApplication", "HttpHeaderInterceptor URL：$url")
        logRequest(finalRequest)

        val response = try {
            chain.proceed(finalRequest)
        } catch (e: Exception) {
            // The failure is logged and rethrown, so the caller still receives the original
            // exception.
            L.printError("请求错误：$url", e)
            throw e
        }
        try {
            try {
                val responseBody = response.body()
                val source = response.body()!!.source()
                // Requesting Long.MAX_VALUE bytes buffers the whole response body before it is
                // read.
                source.request(java.lang.Long.MAX_VALUE)
                val buffer = source.buffer()
                // The platform default charset is used unless the response content type names one;
                // a missing content type throws, and that exception is caught below.
                var charset = Charset.defaultCharset()
                val contentType = responseBody!!.contentType()!!
                charset = contentType.charset(charset)
                //解析
                val jsonData = buffer.clone().readString(charset!!)
                val resultData = Gson().fromJson(jsonData, ResponseModel::class.java)
                handleResultCode(resultData.code)
                return response
            }catch (e:Exception){
                e.printStackTrace()
            } finally {
                return response
            }
        } catch (e: Throwable) {
            // The outer catch also returns the unmodified response, so result-code handling can
            // never make a request fail.
            return response
        }
    }

    /**
     * Only code 10003 (a user the server does not know) acts: a user id is fetched again and saved;
     * all other codes are ignored.
     */
    fun handleResultCode(code:Int) {
        when(code){
            10003 -> {
                // The lookup runs asynchronously on the io scheduler, so the interceptor does not
                // wait for it; its outcome goes to the shared CheckUpEventSuccess and
                // CheckUpEventError instances.
                DataManager.getInstance().getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .subscribe(CheckUpEventSuccess.instance, CheckUpEventError.instance)
            }

        }
    }
    /**
     * Writes the URL, method and headers to logcat, and the body when one exists, read through a
     * separate buffer.
     */
    private fun logRequest(dProgress: Request?) {
        if (dProgress == null) {
            return
        }
        Log.i(logTag, "--------- 请求打印 start ---------------------------------------- ")
        Log.i(logTag, "Url   : " + dProgress.url().toString())
        Log.i(logTag, "Method: " + dProgress.method())
        Log.i(logTag, "\nHeads : " + dProgress.headers())

        val request = dProgress.body()
        if (request != null) {
            try {
                val buffer = Buffer()
                request.writeTo(buffer)
                val contentType = request.contentType()!!
                // Falls back to UTF-8 when the content type names no charset.
                val charset: Charset = contentType.charset() ?: Charset.forName("utf-8")
                Log.i(logTag, "Params: " + buffer.readString(charset))
            } catch (e: IOException) {
                e.printStackTrace()
            }
            Log.i(logTag, "--------- 请求打印 end ---------------------------------------- ")
        }
    }

    override fun checkSnid(url: String) {
        //判断是请求检测用户身份
        if (url.endsWith("/user/getUserId")) {
            return
        }
        //1.判断是否有 uer_id 本地是不是有存储
        val userBean = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
        // A lookup happens when either the stored UserModel or UserHelper's user id is missing.
        if (userBean == null || TextUtils.isEmpty(UserHelper.getUserId())) {
            try {
                Log.i(logTag, "---------checkSnid------------------------------------ ")
                //调用创建snid的方法
                val response = DataManager.getInstance().getUserInfoCall().execute().body()
                val model = response!!.data
                //创建失败的时候 不往下走请等待后在调用或者出现异常的时候不往下走
                if (model == null || TextUtils.isEmpty(model.user_id)) {
                    // Throwing here is caught just below, so nothing is stored and a later request
                    // retries the lookup.
                    ResponseError().let {
                        it.setCode(404)
                        it.setMessage("snid is null")
                        throw it
                    }
                }
                // The same user id is stored in four places: the event utility, the saved
                // UserModel, CommonUtil, and a first-activation flag set to true.
                UpEventUtil.setUserId(model.user_id)
                SPHelper.getInstance().putObject("user_bean_key", model)
                SPHelper.getInstance().putBoolean("is_first_activiation", true)
                CommonUtil.setUserId(model.user_id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
