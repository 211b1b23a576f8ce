package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.lib.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * 激励广告
 */
public class ShowAdViewReward extends ShowAdView {
    String TAG = "ShowAdViewReward";
    GetAdListItem adListItem;
    /**
     * This is set by the reward callback and cleared when a video opens, so closeRewarded
     * receives the reward state of the current video.
     */
    boolean gotReward = false;
    private long showTimeRewarded;

    public ShowAdViewReward(final Context context, final int type, final IGoogleAdmob iGoogleAdmob) throws AdInitException {
        // Passes 4 as the ad kind, and the same 4 is reported to loadAdSuccess, onShowAd and
        // close.
        super(context, type, iGoogleAdmob, 4);
    }

    @Override
    protected void loadHandleAdmob() {
        IronSource.shouldTrackNetworkState(context, true);
        // onRewardedVideoAvailabilityChanged(true) runs the same reporting steps, so keep the two
        // blocks in step.
        if (IronSource.isRewardedVideoAvailable()) {
            Log.e(TAG, "RewardedAd onRewardedAdLoaded ");
            setAdLoaded(2);
            if (iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(4, unitid);
                if (currentUnit != null) {
                    iGoogleAdmob.onAdmobPreLoaded(4, currentUnit.getCode(), level);
                }
            }
        }

        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view is about to be closed.
             * Your activity will now regain its focus.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                // Listeners get close first, then closeRewarded with the reward flag, and only
                // then does the server report go out.
                if (iGoogleAdmob != null) {
                    iGoogleAdmob.close(4, unitid);
                }
                if (iGoogleAdmob != null) {
                    iGoogleAdmob.closeRewarded(null, gotReward);
                }
                ServerApi.adClose(context, unitid, ServerApi.GOOGLESOURCE, null);
            }

            /**
             * Lets you know whether there is an available ad.
             * The value objectType of the param will be boolean.
             * True - if there is at lease one available ad.
             * False- if no ads are available.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // A false value does nothing, so a loaded state set earlier is not cleared here.
                if(available){
                    Log.e(TAG, "RewardedAd onRewardedAdLoaded ");
                    setAdLoaded(2);
                    if (iGoogleAdmob != null) {
                        iGoogleAdmob.loadAdSuccess(4, unitid);
                        if (currentUnit != null) {
                            iGoogleAdmob.onAdmobPreLoaded(4, currentUnit.getCode(), level);
                        }
                    }
                }
            }
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

            }
            /**
             * Invoked when the video ad is opened
             */
            @Override
            public void onRewardedVideoAdOpened() {
                gotReward = false;
                if (iGoogleAdmob != null) {
                    iGoogleAdmob.onShowAd(4, unitid);
                }

                // A fresh item is built for each open. The poster id is filled only when
                // currentUnit exists, but the position is always set.
                GetAdListItem getAdListItem = new GetAdListItem();
                if (currentUnit != null) {
                    getAdListItem.setPoster_id(currentUnit.getCode());
                }
                getAdListItem.setApp_ad_position(app_ad_position);

                // The first report passes 0 as its delay. Each follow-up passes its own delay in
                // milliseconds as both the post delay and the report argument. For example, a rule
                // of [1000, 5000] gives three reports: at once, after 1 s and after 5 s.
                ServerApi.adShow(context, unitid, ServerApi.GOOGLESOURCE, 0, getAdListItem, uuid);

                // report the show again after each configured delay
                for (Integer delay : SharedprefApi.getReportShowadRule(context)) {
                    // These run on the main looper whatever thread calls back, and nothing here
                    // cancels them when the ad closes.
                    new Handler(Looper.getMainLooper())
                            .postDelayed(() -> ServerApi.adShow(getContext(), unitid, ServerApi.GOOGLESOURCE, delay.intValue(), getAdListItem, uuid), delay.intValue());
                }
            }

            /** Invoked when the video ad starts playing **/
            @Override
            public void onRewardedVideoAdStarted() {

            }

            /** Invoked when the video ad stops playing **/
            @Override
            public void onRewardedVideoAdEnded() {
            }

            /**
             * Invoked when the user completed the video and should be rewarded.
             * If using server-to-server callbacks you may ignore this events and wait for
             * the callback from the ironSource server.
             *
             * @param placement the Placement the user completed a video from.
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // This is set before the reports so that a close arriving afterwards sees true.
                gotReward = true;

                GetAdListItem getAdListItem = new GetAdListItem();
                if (currentUnit != null) {
                    getAdListItem.setPoster_id(currentUnit.getCode());
                }
                getAdListItem.setApp_ad_position(app_ad_position);
                ServerApi.adClick(context, unitid, ServerApi.GOOGLESOURCE, getAdListItem, uuid);
                // The unit code is sent when present and null otherwise.
                ServerApi.excitationEvent(getContext(), adListItem, unitid, ServerApi.SELFSOURCE, currentUnit != null ? currentUnit.getCode() : null, 1);
            }
            /** Invoked when the video ad was clicked.
             * This callback is not supported by all networks, and we recommend using it only if
             * it's supported by all networks you included in your build.
             * @param placement the Placement the user clicked on.
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
            }
        });
    }

    @Override
    protected void loadHandleSelf(GetAdListItem adListItem) {
        this.adListItem = adListItem;
    }

    @Override
    protected void loadSelf() {
        super.loadSelf();
    }

    public void loadRewardedAd() throws AdInitException {
        loadAd();
    }

    public void showRewardedAd(final Activity activity, ViewGroup viewGroup) {
        // channel 2: IronSource mediation
        if (getLoadedChannel() == 2) {
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo(app_ad_position);
                showTimeRewarded = System.currentTimeMillis();
            }
        } else {
            if (adListItem != null) {
                // Sub type 1 renders in-app into viewGroup. Any other value opens the item's URL
                // outside the app instead.
                if (adListItem.getSub_type() == 1) {
                    AdSelfRewarded adSelfRewarded = new AdSelfRewarded(activity, adListItem, iGoogleAdmob);
                    adSelfRewarded.initAdRewarded(unitid, viewGroup);
                    if (iGoogleAdmob != null) {
                        iGoogleAdmob.onShowAd(4, unitid);
                    }
                } else {
                    // An application context cannot start an activity in an existing task, which
                    // is why the intent adds FLAG_ACTIVITY_NEW_TASK. An empty URL returns with no
                    // report.
                    Context context = activity.getApplication();
                    String url = adListItem.getAnd_url();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no app can handle the URI, nothing starts and no click is reported. This
                    // also avoids ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        // The position is written into the stored adListItem itself, so it stays
                        // on it after this call.
                        adListItem.setApp_ad_position(app_ad_position);
                        ServerApi.adClick(context, unitid, ServerApi.SELFSOURCE, adListItem, uuid);
                    }
                }
            }
        }
    }

    @Override
    public AdSelfRewarded showSelfAdActivity(Activity activity) {
        if (adListItem != null) {
            if (adListItem.getSub_type() == 1) {
                AdSelfRewarded adSelfRewarded = new AdSelfRewarded(activity, adListItem, iGoogleAdmob);
                // The activity's layout must contain R.id.layout_reward.
                ViewGroup layout_reward = activity.findViewById(R.id.layout_reward);
                adSelfRewarded.initAdRewarded(unitid, layout_reward);
                if (iGoogleAdmob != null) {
                    iGoogleAdmob.onShowAd(4, unitid);
                }
                return adSelfRewarded;
            } else {
                String url = adListItem.getAnd_url();
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    adListItem.setApp_ad_position(app_ad_position);
                    ServerApi.adClick(activity, unitid, ServerApi.SELFSOURCE, adListItem, uuid);
                }
            }
        }
        return null;
    }
}
