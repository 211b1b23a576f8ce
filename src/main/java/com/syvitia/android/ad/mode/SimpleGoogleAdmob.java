/*
 * Empty implementation of every IGoogleAdmob callback, so a subclass overrides only the events it
 * needs.
 */
package com.syvitia.android.ad.mode;

import com.syvitia.android.ad.view.AdSelfRewarded;

public class SimpleGoogleAdmob implements IGoogleAdmob {
    @Override
    public void onAdmobPreLoaded(int code, String mad, int mLevel) {

    }

    @Override
    public void initAdFail(int code, int position, int type) {

    }

    @Override
    public void close(int code, int obj) {

    }

    @Override
    public void closeRewarded(final AdSelfRewarded adSelfRewarded, final boolean needRetry) {

    }

    @Override
    public void loadAdFail(int code, int obj, int error) {

    }

    /**
     * Extra two-argument overload that IGoogleAdmob does not declare; calls made through the
     * interface type never reach it, only calls on this class or its subclasses.
     */
    public void loadAdFail(int code, int error) {

    }

    @Override
    public void loadAdSuccess(int code, int obj) {

    }

    @Override
    public void onShowAd(int code, int obj) {

    }

    @Override
    public void onClickedAd(int code, int obj) {

    }

    @Override
    public void onNativeAdOpen(int code) {

    }
}
