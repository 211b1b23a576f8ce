package com.syvitia.android.ad.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

/** A self-served splash ad in AdActivity: it closes itself after its show time (3 s when unset) or on its mark. */
public class AdSelfSplash extends BaseView {
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public AdSelfSplash(Activity activity, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(activity, adListItem, iGoogleAdmob);
    }

    @Override
    protected int adType() {
        return 3;
    }

    @Override
    protected boolean finishesActivity() {
        return true;
    }

    public void initAdSelfSplash(int unitid, Activity activity) {
        this.unitid = unitid;
        render(true);
        if (adListItem.getSplashTheme() != null && adListItem.getSplashTheme().backgroundColor != 0) {
            setBackgroundColor(adListItem.getSplashTheme().backgroundColor);
        }
        container(activity).addView(this);
        int seconds = adListItem.getSplash_show_time() > 0 ? adListItem.getSplash_show_time() : 3;
        handler.postDelayed(this::close, seconds * 1000L);
    }

    @Override
    protected void onClosing() {
        handler.removeCallbacksAndMessages(null);
    }
}
