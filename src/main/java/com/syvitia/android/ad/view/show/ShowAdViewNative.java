/*
 * Loads a native ad through the base ShowAdView flow and renders it from a self-served item.
 * loadNativeAd records the requested size and calls loadAd, and the base class hands a self item
 * back through loadHandleSelf, which keeps it for the show methods. Each show method reports type
 * 3 and the unit id to the IGoogleAdmob listener. Then, if an item was kept, it builds an
 * AdSelfNative, sets its size, colours or template and its parent, and calls showSelfNativeAd. The
 * three ViewGroup show methods do nothing when getLoadedChannel() returns 2, while
 * showSelfAdActivity skips that check.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfNative;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;
import com.syvitia.android.lib.R;

/**
 * 原生广告
 */
public class ShowAdViewNative extends ShowAdView {
    private String TAG = "ShowAdViewNative";
    private GetAdListItem adListItem;

    /**
     * Size codes for loadNativeAd, with the no-argument overload using TYPE_SMALL; only
     * showSelfAdActivity later passes the stored value to setAdSize.
     */
    public static int TYPE_SMALL = 1;
    public static int TYPE_MEDIUM = 2;
    /**
     * Stays 0 until loadNativeAd runs, so showSelfAdActivity called before any load passes size 0
     * to setAdSize.
     */
    private int size = 0;

    private long showTimeNativeAd;

    public ShowAdViewNative(final Context context, final int type, final IGoogleAdmob iGoogleAdmob) throws AdInitException {
        super(context, type, iGoogleAdmob, 3);
    }

    public void loadNativeAd() throws AdInitException {
        loadNativeAd(TYPE_SMALL);
    }

    public void loadNativeAd(int size) throws AdInitException {
        this.size = size;
        loadAd();
    }

    @Override
    protected void loadHandleSelf(GetAdListItem adListItem) {
        // Kept for the show methods; while this is null they only notify the listener and build no
        // view.
        this.adListItem = adListItem;
    }

    @Override
    protected void loadHandleAdmob() {

    }

    @Override
    protected void loadSelf() {
        super.loadSelf();
    }

    /**
     * adResourceId goes to setAdSize, so here the caller picks the size per call and the size
     * given to loadNativeAd is not used.
     */
    public void showNativeAd(ViewGroup parent, int adResourceId, int color, int textColorId) {
        if (getLoadedChannel() != 2) {
            if (iGoogleAdmob != null) {
                iGoogleAdmob.onShowAd(3, unitid);
            }
            if (adListItem != null) {
                // The ad view is built with the parent's context, so it attaches to whatever
                // screen holds parent.
                AdSelfNative adSelfNative = new AdSelfNative(parent.getContext(), adListItem, iGoogleAdmob);
                adSelfNative.setAdSize(adResourceId);
                adSelfNative.setColorPrimaryId(color);
                adSelfNative.setTextColorPrimaryId(textColorId);
                adSelfNative.setParentLayout(parent);
                adSelfNative.showSelfNativeAd(unitid);
            }
        }
    }

    @Override
    public AdSelfNative showSelfAdActivity(Activity activity) {
        if (iGoogleAdmob != null) {
            iGoogleAdmob.onShowAd(3, unitid);
        }
        // Both checks are needed because the activity is dereferenced for findViewById, and a null
        // return tells the caller nothing was shown.
        if (adListItem != null && activity != null) {
            AdSelfNative adSelfNative = new AdSelfNative(activity, adListItem, iGoogleAdmob);
            adSelfNative.setAdSize(size);
            // The activity's layout must contain a view with id layout_reward, because the native
            // ad is attached there.
            ViewGroup layout_native = activity.findViewById(R.id.layout_reward);
            adSelfNative.setParentLayout(layout_native);
            adSelfNative.showSelfNativeAd(unitid);
            return adSelfNative;
        }
        return null;
    }

    public void showNativeAdCustomStyle(ViewGroup parent, int adResourceId, NativeTemplateStyle nativeTemplateStyle, String color) {
        if (getLoadedChannel() != 2) {
            if (iGoogleAdmob != null) {
                iGoogleAdmob.onShowAd(3, unitid);
            }
            if (adListItem != null) {
                AdSelfNative adSelfNative = new AdSelfNative(parent.getContext(), adListItem, iGoogleAdmob);
                adSelfNative.setAdSize(adResourceId);
                adSelfNative.setParentLayout(parent);
                adSelfNative.setNativeTemplateStyle(nativeTemplateStyle);
                adSelfNative.showSelfNativeAd(unitid);
            }
        }
    }

    public void showNativeAdCustomTemplateView(ViewGroup parent, int adResourceId, int template, int templateSmall, int templateMedium, String tag) {
        if (getLoadedChannel() != 2) {
            if (iGoogleAdmob != null) {
                iGoogleAdmob.onShowAd(3, unitid);
            }
            if (adListItem != null) {
                AdSelfNative adSelfNative = new AdSelfNative(parent.getContext(), adListItem, iGoogleAdmob);
                adSelfNative.setAdSize(adResourceId);
                adSelfNative.setParentLayout(parent);
                // templateSmall and templateMedium are handed to showSelfNativeAd together with
                // the unit id, so the AdSelfNative picks the layout.
                adSelfNative.showSelfNativeAd(unitid, templateSmall, templateMedium);
            }
        }
    }
}
