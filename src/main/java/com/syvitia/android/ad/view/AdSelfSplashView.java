package com.syvitia.android.ad.view;

import android.app.Activity;

import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

/** A self-served splash ad laid over the host's own screen; closing takes it away and leaves the screen open. */
public class AdSelfSplashView extends AdSelfSplash {
    public AdSelfSplashView(Activity activity, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(activity, adListItem, iGoogleAdmob);
    }

    @Override
    protected boolean finishesActivity() {
        return false;
    }
}
