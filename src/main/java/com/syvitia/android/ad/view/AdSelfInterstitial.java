package com.syvitia.android.ad.view;

import android.app.Activity;

import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

/** A self-served full-screen ad shown in AdActivity; closing it (its mark or Back) ends the screen. */
public class AdSelfInterstitial extends BaseView {
    public AdSelfInterstitial(Activity activity, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(activity, adListItem, iGoogleAdmob);
    }

    @Override
    protected int adType() {
        return 2;
    }

    @Override
    protected boolean finishesActivity() {
        return true;
    }

    public void initAdInterstitial(int unitid, Activity activity) {
        this.unitid = unitid;
        render(true);
        container(activity).addView(this);
    }
}
