// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk), which no registry here serves.
// No network and no ad network behind it: once init() names a unit, every load of it answers with a plain
// placeholder ad and shows run the SDK's callbacks (opened, closed; a rewarded video also completes).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's entry point. It keeps the state the app hands it (user id, app key, initialized units,
 * the resumed activity, the listeners) and answers each load and show on the main thread with a
 * placeholder ad: an initialized unit loads (interstitial ready, rewarded video available, banner
 * loaded with a placeholder view); a show of a ready ad opens and then closes it, a rewarded video
 * being watched to its end (rewarded), after which the next video is available 30 s later. A unit
 * not initialized fails its loads; a show with nothing ready fails.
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
    private static boolean interstitialReady;
    /** When the last rewarded video was shown (uptime); the next one is loaded NEXT_VIDEO_MS later. */
    private static long rewardedShownAt = -1;
    private static final long NEXT_VIDEO_MS = 30_000;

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
        // A rewarded-video unit loads by itself once initialized and reports that a video is available.
        final RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null && isInitialized(AD_UNIT.REWARDED_VIDEO)) {
            MAIN.post(() -> listener.onRewardedVideoAvailabilityChanged(true));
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

    /** Whether a rewarded video can be shown now: once the unit is initialized, except for a while after each one shown. */
    public static synchronized boolean isRewardedVideoAvailable() {
        long now = SystemClock.uptimeMillis();
        boolean loaded = rewardedShownAt < 0 || now < rewardedShownAt || now - rewardedShownAt >= NEXT_VIDEO_MS;
        return loaded && initializedUnits.contains(AD_UNIT.REWARDED_VIDEO);
    }

    /** Plays the placeholder video to its end: opened, started, ended, rewarded, closed. */
    public static void showRewardedVideo(String placementName) {
        final RewardedVideoListener listener = rewardedVideoListener;
        if (listener == null) {
            return;
        }
        if (!isRewardedVideoAvailable()) {
            final IronSourceError error = noAd("rewarded video", placementName);
            MAIN.post(() -> listener.onRewardedVideoAdShowFailed(error));
            return;
        }
        synchronized (IronSource.class) {
            rewardedShownAt = SystemClock.uptimeMillis();
        }
        final Placement placement = new Placement(placementName == null ? "DefaultRewardedVideo" : placementName, "Reward", 1);
        MAIN.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
        });
        MAIN.post(() -> {
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(placement);
            listener.onRewardedVideoAdClosed();
            listener.onRewardedVideoAvailabilityChanged(false);
        });
        // the next placeholder video loads a while later
        MAIN.postDelayed(() -> {
            RewardedVideoListener current;
            synchronized (IronSource.class) {
                current = rewardedVideoListener;
            }
            if (current != null && isRewardedVideoAvailable()) {
                current.onRewardedVideoAvailabilityChanged(true);
            }
        }, NEXT_VIDEO_MS);
    }

    // ---------------------------------------------------------------- interstitial

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Loads the placeholder interstitial: ready, or failed when the unit is not initialized. */
    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        final boolean loaded;
        synchronized (IronSource.class) {
            loaded = initializedUnits.contains(AD_UNIT.INTERSTITIAL);
            interstitialReady = loaded;
        }
        final IronSourceError error = loaded ? null : noAd("interstitial", null);
        if (listener != null) {
            MAIN.post(() -> {
                if (error == null) {
                    listener.onInterstitialAdReady();
                } else {
                    listener.onInterstitialAdLoadFailed(error);
                }
            });
        }
    }

    public static synchronized boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Shows the loaded placeholder interstitial: opened and shown, then closed; it must be loaded again. */
    public static void showInterstitial(String placementName) {
        final InterstitialListener listener = interstitialListener;
        final boolean ready;
        synchronized (IronSource.class) {
            ready = interstitialReady;
            interstitialReady = false;
        }
        if (listener == null) {
            return;
        }
        if (!ready) {
            final IronSourceError error = noAd("interstitial", placementName);
            MAIN.post(() -> listener.onInterstitialAdShowFailed(error));
            return;
        }
        MAIN.post(() -> {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
        });
        MAIN.post(listener::onInterstitialAdClosed);
    }

    // ---------------------------------------------------------------- banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Fills the banner with a placeholder view and reports it loaded (failed when the unit is not initialized). */
    public static void loadBanner(final IronSourceBannerLayout banner, String placementName) {
        if (banner == null) {
            return;
        }
        final IronSourceError error = isInitialized(AD_UNIT.BANNER) ? null : noAd("banner", placementName);
        MAIN.post(() -> {
            BannerListener listener = banner.getBannerListener();
            if (banner.isDestroyed()) {
                return;
            }
            if (error == null) {
                banner.showPlaceholder();
            }
            if (listener != null) {
                if (error == null) {
                    listener.onBannerAdLoaded();
                } else {
                    listener.onBannerAdLoadFailed(error);
                }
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
                + (trackNetworkState ? " (not loaded)" : ""));
    }
}
