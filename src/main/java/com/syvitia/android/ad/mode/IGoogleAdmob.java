/*
 * Callback contract for ad events: preload, init and load failure, load success, show, click,
 * close, rewarded close and native open. Implementers receive int codes, and the four Level
 * constants run from NULL at 0 to Low at 3.
 */
package com.syvitia.android.ad.mode;

import com.syvitia.android.ad.view.AdSelfRewarded;

public interface IGoogleAdmob {
    int Level_NULL = 0;
    int Level_High = 1;
    int Level_Medium = 2;
    int Level_Low = 3;

    void onAdmobPreLoaded(final int code, final String mad, final int mLevel);

    void initAdFail(final int code, final int position, final int type);

    void close(final int code, final int obj);

    void closeRewarded(final AdSelfRewarded adSelfRewarded, final boolean needRetry);

    void loadAdFail(final int code, final int obj, final int error);

    void loadAdSuccess(final int code, final int obj);

    void onShowAd(final int code, final int obj);

    void onClickedAd(final int code, final int obj);

    void onNativeAdOpen(final int code);
}
