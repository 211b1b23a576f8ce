/*
 * Interstitial slot built on ShowAdView: loadInterstitialAd starts the shared load chain. The
 * key-2 path registers an IronSource interstitial listener and requests a load, and the self path
 * only keeps the returned item. showInterstitialAd then shows the IronSource ad or starts
 * AdActivity for the self ad, and showSelfAdActivity builds the self interstitial for a given
 * activity. The isClose flag, set on open and close, gates delayed show reports.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfInterstitial;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.List;

public class ShowAdViewInterstitial extends ShowAdView {

    String TAG = "ShowAdViewInterstitial";

    private GetAdListItem adListItem;

    /**
     * 是否已经关闭
     */
    boolean isClose = false;

    public ShowAdViewInterstitial(Context context, int unitid, IGoogleAdmob adListener) throws AdInitException {
        super(context, unitid, adListener, 2);
    }

    public void loadInterstitialAd() throws AdInitException {
        loadAd();
    }

    @Override
    protected void loadHandleSelf(GetAdListItem adListItem) {
        this.adListItem = adListItem;
    }

    @Override
    protected void loadHandleAdmob() {
        // The listener is set on IronSource's static interstitial API before loadInterstitial, so
        // ready and failure callbacks reach this instance; a later instance registering its own
        // listener takes them over.
        IronSource.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onInterstitialAdReady() {
                Log.e(TAG, "InterstitialAd onAdLoaded success");

                //加载成功
                setAdLoaded(2); //admob

                if (iGoogleAdmob != null) {
                    iGoogleAdmob.loadAdSuccess(2, unitid);
                    if (currentUnit != null) {
                        iGoogleAdmob.onAdmobPreLoaded(2, currentUnit.getCode(), level);
                    }
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.e(TAG, "InterstitialAd onAdFailedToLoad errorCode = " + ironSourceError.getErrorCode());
                // Falls through to the next unit; a key-2 next unit registers a listener again and
                // reloads.
                loadAdFail(ironSourceError.getErrorCode());
            }

            @Override
            public void onInterstitialAdOpened() {
                // Reset so the delayed reports below count for this showing.
                isClose = false;
                if (iGoogleAdmob != null) {
                    iGoogleAdmob.onShowAd(2, unitid);
                }
                GetAdListItem adListItem = new GetAdListItem();
                if (currentUnit != null) {
                    adListItem.setPoster_id(currentUnit.getCode());
                }

                adListItem.setApp_ad_position(app_ad_position);
                ServerApi.adShow(context, unitid, ServerApi.GOOGLESOURCE, 0, adListItem, uuid);
                List<Integer> reportShowadRule = SharedprefApi.getReportShowadRule(context);
                // One extra report per configured delay in milliseconds; for example, [2000] gives
                // a second report 2 s after opening, only if the ad has not closed by then.
                for (Integer integer : reportShowadRule) {

                    final Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(() -> {
                        if (!isClose) {
                            ServerApi.adShow(getContext(), unitid, ServerApi.GOOGLESOURCE, integer, adListItem, uuid);
                        }
                    }, integer);
                }
            }

            @Override
            public void onInterstitialAdClosed() {
                isClose = true;

                if (iGoogleAdmob != null) {
                    iGoogleAdmob.close(2, unitid);
                }

                ServerApi.adClose(context, unitid, ServerApi.GOOGLESOURCE, null);
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                //展示成功
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                //展示失败
            }

            @Override
            public void onInterstitialAdClicked() {
                if (iGoogleAdmob != null) {
                    iGoogleAdmob.onClickedAd(2, unitid);
                }

                GetAdListItem adListItem = new GetAdListItem();
                if (currentUnit != null) {
                    adListItem.setPoster_id(currentUnit.getCode());
                }
                adListItem.setApp_ad_position(app_ad_position);
                ServerApi.adClick(context, unitid, ServerApi.GOOGLESOURCE, adListItem, uuid);

            }
        });

        IronSource.loadInterstitial();
        // The request is reported right after each key-2 load starts, including retries.
        ServerApi.adReq(context, unitid, ServerApi.GOOGLESOURCE, null);
    }

    /**
     * Returns true whenever the admob channel has loaded, even if IronSource.isInterstitialReady() is false. The
     * self path starts AdActivity and returns false. It also returns false when the SDK is not
     * inited or nothing has loaded.
     */
    public boolean showInterstitialAd() {
        if (IGGAds.getIGGAds().isInited() && isLoaded()) {
            if (getLoadedChannel() == 2) {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial(app_ad_position);
                }
                return true;
            } else { //自有广告
                if (adListItem != null) {
                    adListItem.setApp_ad_position(app_ad_position);
                    // AdActivity receives only the unit id and position; a unit id of 0 would make
                    // it finish at once.
                    AdActivity.startAdActivity(context, unitid, app_ad_position);
                }

                return false;
            }

        }
        return false;
    }

    /**
     * type = 0
     */
    //自有广告
    @Override
    public AdSelfInterstitial showSelfAdActivity(Activity context) {
        if (adListItem != null) {
            // Builds a new self interstitial bound to the given activity on each call and reports
            // the show at once; returns null when no self item was stored.
            AdSelfInterstitial adSelfInterstitial = new AdSelfInterstitial(context, adListItem, iGoogleAdmob);
            adSelfInterstitial.initAdInterstitial(unitid, context);

            if (iGoogleAdmob != null) {
                iGoogleAdmob.onShowAd(2, unitid);
            }

            return adSelfInterstitial;
        }
        return null;
    }
}
