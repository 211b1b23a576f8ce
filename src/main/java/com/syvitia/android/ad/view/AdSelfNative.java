package com.syvitia.android.ad.view;

import android.content.Context;
import android.view.ViewGroup;

import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;

/** A self-served native ad drawn into the host's layout, in the colours the host gives. */
public class AdSelfNative extends BaseView {
    private int adSize, colorPrimaryId, textColorPrimaryId;
    private ViewGroup parentLayout;
    private NativeTemplateStyle style;

    public AdSelfNative(Context context, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(context, adListItem, iGoogleAdmob);
    }

    @Override
    protected int adType() {
        return 3;
    }

    public void setAdSize(int adSize) { this.adSize = adSize; }
    public void setColorPrimaryId(int colorPrimaryId) { this.colorPrimaryId = colorPrimaryId; }
    public void setTextColorPrimaryId(int textColorPrimaryId) { this.textColorPrimaryId = textColorPrimaryId; }
    public void setParentLayout(ViewGroup parentLayout) { this.parentLayout = parentLayout; }
    public void setNativeTemplateStyle(NativeTemplateStyle style) { this.style = style; }

    public int getAdSize() { return adSize; }

    public void showSelfNativeAd(int unitid) {
        this.unitid = unitid;
        render(false);
        if (style != null && style.backgroundColor != 0) setBackgroundColor(style.backgroundColor);
        else if (colorPrimaryId != 0) setBackgroundColor(getContext().getResources().getColor(colorPrimaryId));
        if (style != null && style.primaryTextColor != 0) titleView.setTextColor(style.primaryTextColor);
        else if (textColorPrimaryId != 0) titleView.setTextColor(getContext().getResources().getColor(textColorPrimaryId));
        if (parentLayout != null) {
            parentLayout.removeAllViews();
            parentLayout.addView(this);
        }
    }

    /** With the host's own small and medium templates (layout ids); the plain drawing stands in for both. */
    public void showSelfNativeAd(int unitid, int templateSmall, int templateMedium) {
        showSelfNativeAd(unitid);
    }
}
