// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk), which no registry here serves.
// No network and no ad network behind it: every load and show answers through the listeners that no
// ad is available.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's entry point. It keeps the state the app hands it (user id, app key, initialized units,
 * the resumed activity, the listeners) and answers each load and show on the main thread: no ad is
 * available, so loads fail with "no fill", shows fail, and ready/available checks are false.
 */
public final class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static final String TAG = "IronSource";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String userId;
    private static String appKey;
    private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static Activity resumedActivity;
    private static boolean trackNetworkState;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static void init(Activity activity, String key, AD_UNIT... units) {
        synchronized (IronSource.class) {
            appKey = key;
            resumedActivity = activity;
            for (AD_UNIT unit : units) {
                initializedUnits.add(unit);
            }
        }
        Log.i(TAG, "init appKey=" + key + " units=" + initializedUnits + " userId=" + userId);
        // A rewarded-video unit reports its availability once initialized: nothing to show.
        final RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null && isInitialized(AD_UNIT.REWARDED_VIDEO)) {
            MAIN.post(() -> listener.onRewardedVideoAvailabilityChanged(false));
        }
    }

    public static synchronized boolean isInitialized(AD_UNIT unit) {
        return initializedUnits.contains(unit);
    }

    public static synchronized void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static synchronized void onPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    public static synchronized void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    // ---------------------------------------------------------------- rewarded video

    public static synchronized void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Whether a rewarded video can be shown now: never, as no ad network serves this stand-in. */
    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo(String placementName) {
        final RewardedVideoListener listener = rewardedVideoListener;
        final IronSourceError error = noAd("rewarded video", placementName);
        if (listener != null) {
            MAIN.post(() -> listener.onRewardedVideoAdShowFailed(error));
        }
    }

    // ---------------------------------------------------------------- interstitial

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        final IronSourceError error = noAd("interstitial", null);
        if (listener != null) {
            MAIN.post(() -> listener.onInterstitialAdLoadFailed(error));
        }
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial(String placementName) {
        final InterstitialListener listener = interstitialListener;
        final IronSourceError error = noAd("interstitial", placementName);
        if (listener != null) {
            MAIN.post(() -> listener.onInterstitialAdShowFailed(error));
        }
    }

    // ---------------------------------------------------------------- banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, String placementName) {
        if (banner == null) {
            return;
        }
        final IronSourceError error = noAd("banner", placementName);
        MAIN.post(() -> {
            BannerListener listener = banner.getBannerListener();
            if (!banner.isDestroyed() && listener != null) {
                listener.onBannerAdLoadFailed(error);
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroy();
        }
    }

    private static IronSourceError noAd(String unit, String placementName) {
        boolean ready;
        synchronized (IronSource.class) {
            ready = appKey != null;
        }
        String where = placementName == null ? unit : unit + " placement " + placementName;
        if (!ready) {
            return new IronSourceError(IronSourceError.ERROR_CODE_NOT_INITIALIZED, "init() not called before " + where);
        }
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show for " + where
                + (trackNetworkState ? " (offline stand-in)" : ""));
    }
}
