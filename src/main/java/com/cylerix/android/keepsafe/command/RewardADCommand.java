package com.cylerix.android.keepsafe.command;

/**
 * RxBus event posted by AdManager when a rewarded video closes. success tells whether the
 * reward was earned; rewardedAd is the ad that was shown (may be null).
 */
public class RewardADCommand {
    private final boolean adLoaded;
    private final boolean adClosed;
    private final boolean success;
    private final Object rewardedAd;

    public RewardADCommand(boolean adLoaded, boolean adClosed, boolean success, Object rewardedAd) {
        this.adLoaded = adLoaded;
        this.adClosed = adClosed;
        this.success = success;
        this.rewardedAd = rewardedAd;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean isSuccess() {
        return success;
    }
}
