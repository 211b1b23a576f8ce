/*
 * Keeps a self-served splash item handed over by the base ShowAdView load flow and shows it either
 * by starting AdActivity or by building an AdSelfSplash inside a given activity.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;

import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdSelfSplash;

public class ShowAdViewSplash extends ShowAdView {
    private GetAdListItem adListItem;

    public ShowAdViewSplash(Context context, int type, IGoogleAdmob iGoogleAdmob) {
        super(context, type, iGoogleAdmob);
    }

    @Override
    protected void loadHandleAdmob() {

    }

    @Override
    public void loadHandleSelf(GetAdListItem adListItem) {
        this.adListItem = adListItem;
    }


    /**
     * Returns true only when a self item was loaded, after starting AdActivity with the unit id
     * and ad position; false means nothing was shown.
     */
    public boolean showAdActivity() {
        if (adListItem != null) {
            // This reports this view's own type to the listener, whereas showSelfAdActivity
            // reports a fixed 3.
            iGoogleAdmob.onShowAd(type, unitid);
            AdActivity.startAdActivity(context, unitid,app_ad_position);
            return true;
        }
        return false;
    }


    @Override
    public AdSelfSplash showSelfAdActivity(Activity activity) {
        if (adListItem != null) {
            AdSelfSplash adSelfSplash = new AdSelfSplash(activity, adListItem, iGoogleAdmob);
            // The unit id is stored on the splash object's field as well as passed to
            // initAdSelfSplash.
            adSelfSplash.unitid=unitid;

            adSelfSplash.initAdSelfSplash(unitid, activity);
            if (iGoogleAdmob != null) {
                iGoogleAdmob.onShowAd(3, unitid);
            }
            return adSelfSplash;
        }
        return null;
    }
}
