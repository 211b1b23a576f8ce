package com.syvitia.android.ad.config;

/** Build flavours of the ad library: DEBUG and RELEASE use different app ids on the ad server (IGGAds.wrapHeadParam). */
public class ADSharedPrefConfig {
    public enum BuildConfigAd { DEBUG, RELEASE }
}
