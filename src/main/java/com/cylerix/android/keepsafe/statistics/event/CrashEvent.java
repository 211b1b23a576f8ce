/*
 * Uploads the crash log saved by CustomACRACrashSend as one clientException record, at most once
 * an hour. shouldSend reads the log into crashLog, which getEventData then serialises, so
 * shouldSend must run first. On success the log file is deleted and the time is stored under
 * crashTimeKey. A failure is not retried, and the file remains for the next eligible attempt.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.util.CustomACRACrashSend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.common.AppUtil;
import com.syvitia.common.IOUtil;
import com.syvitia.libs.statistics.BaseEvent;
import com.skyunion.android.base.utils.SPHelper;

/**
 * 用来上报一些process crash的信息
 */
public class CrashEvent extends BaseEvent {

    private String crashLog;
    /**
     * The preference key is built from the class name, so every instance shares one last-upload
     * time.
     */
    String crashTimeKey = CrashEvent.class.getName() + "_TIME";

    @Override
    protected JsonArray getEventData(Context context) {
        return buildCrashArray(context);
    }


    private JsonArray buildCrashArray(Context context){
        // With no log loaded, this returns null rather than an empty array.
        if(TextUtils.isEmpty(crashLog)){
            return null;
        }
        JsonArray eventArray = new JsonArray();
        try{
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("event", "clientException");
            jsonObject.addProperty("type", "crash");
            jsonObject.addProperty("stack_trace", crashLog);
            jsonObject.addProperty("app_version", AppUtil.getVersionCode(context));
            jsonObject.addProperty("timestamp", System.currentTimeMillis());
            eventArray.add(jsonObject);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return eventArray;
    }

    @Override
    protected boolean shouldSend(Context context) {
        long lastPostTime = SPHelper.getInstance().getLong(crashTimeKey, 0L);
        // One hour is 3,600,000 ms, and a missing key reads as 0, so the first check passes.
        // Example: with the last upload at 10:00, a check at 10:30 returns false without reading
        // the file.
        if(System.currentTimeMillis() - lastPostTime > 60 * 60 * 1000){
            crashLog = CustomACRACrashSend.getCrashLog(CustomACRACrashSend.getCrashLogPath(context));
             return !TextUtils.isEmpty(crashLog);
        }else{
            return false;
        }
    }

    @Override
    protected void onSendSuccess(Context context) {
        IOUtil.deleteFile(CustomACRACrashSend.getCrashLogPath(context));
        SPHelper.getInstance().putLong(crashTimeKey, System.currentTimeMillis());
    }

    @Override
    public void onSendFailed(Context context, String event) {

    }
}
