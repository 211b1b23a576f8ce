package com.syvitia.android.ad.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

/**
 * A self-served rewarded ad laid over the host's container. The reward is earned once the ad has been watched for
 * its duration (item "duration" in seconds, 5 when unset); closing it tells the listener whether it was earned.
 */
public class AdSelfRewarded extends BaseView {
    public static final int DEFAULT_SECONDS = 5;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean rewarded;
    private int secondsLeft;

    public AdSelfRewarded(Activity activity, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(activity, adListItem, iGoogleAdmob);
    }

    @Override
    protected int adType() {
        return 4;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void initAdRewarded(int unitid, ViewGroup parent) {
        this.unitid = unitid;
        render(true);
        secondsLeft = adListItem.getDuration() > 0 ? adListItem.getDuration() : DEFAULT_SECONDS;
        if (parent != null) parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tick();
    }

    private void tick() {
        if (closed) return;
        if (secondsLeft <= 0) {
            rewarded = true;
            closeView.setText("\u00d7 Close");
            ServerApi.excitationEvent(getContext(), adListItem, unitid, ServerApi.SELFSOURCE, adListItem.getPoster_id(), 1);
            return;
        }
        closeView.setText(secondsLeft + "s \u00d7 Close");
        secondsLeft--;
        handler.postDelayed(this::tick, 1000);
    }

    @Override
    protected void onClosing() {
        handler.removeCallbacksAndMessages(null);
        if (!rewarded) ServerApi.excitationEvent(getContext(), adListItem, unitid, ServerApi.SELFSOURCE, adListItem.getPoster_id(), 0);
    }

    @Override
    protected void afterCloseListener() {
        if (iGoogleAdmob != null) iGoogleAdmob.closeRewarded(this, rewarded);
    }
}
