/*
 * Periodic resend loop started by IGGAgent.init. Each message reschedules the next one 5 minutes
 * out, then resends the run event and refreshes the AppsFlyer user id. It also resends the
 * interaction, HTTP error, register and install events whose stored records are still missing.
 */
package com.syvitia.libs.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.event.AppInteractLaunchEvent;
import com.syvitia.libs.statistics.event.AppRunEvent;
import com.syvitia.libs.statistics.event.TagHttpError;
import com.syvitia.libs.statistics.event.TagInstall;
import com.syvitia.libs.statistics.event.TagRegisterEvent;

/**
 * 每5分钟轮询一次，补发统计事件
 *
 */
public class PollingHandler extends Handler {

    private Context context;

    public PollingHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Queued before the work so each run schedules the next; message 1 from init starts the
        // chain.
        sendEmptyMessageDelayed(1, 1000 * 60 * 5);
        AppRunEvent runEvent = AppRunEvent.create(context);
        IGGAgent.getInstance().sendEventWhenReady(runEvent);
        AppsFlyerHelper.setUserId(context, IGGAgent.getUserId(context));
        String userInteractDay = SharedPref.getString(context, "RECORD_DAY_INTERACT_" + IGGAgent.getUserId(context), "");
        if (TextUtils.isEmpty(userInteractDay))
            IGGAgent.getInstance().sendEventWhenReady(AppInteractLaunchEvent.create(context));
        // Stored error content is resent on every poll for as long as it stays non-empty in
        // SharedPref.
        String errorContent = SharedPref.getString(context, "TAGHTTPERROR");
        if (!TextUtils.isEmpty(errorContent)) {
            TagHttpError httpError = new TagHttpError();
            httpError.content = errorContent;
            IGGAgent.getInstance().sendEventOrDefer(httpError);
        }
        long registerTime = SharedPref.getLong(context, "REGISTER_TIME", 0L);
        // A stored time of 0 means not yet recorded, so the tag is sent again on each poll until a
        // time is stored.
        if (registerTime == 0) {
            IGGAgent.getInstance().sendEventOrDefer(new TagRegisterEvent());
        }
        long installTime = SharedPref.getLong(context, "INSTALL_TIME", 0L);
        if (installTime == 0) {
            IGGAgent.getInstance().sendEventOrDefer(new TagInstall());
        }
        Log.e("PollingHandler", "polling launch");
    }
}
