package com.syvitia.android.ad.view;

import android.content.Context;
import android.view.ViewGroup;

import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

/** A self-served banner: shown in the host's container in place of what it held. */
public class AdSelfBanner extends BaseView {
    public AdSelfBanner(Context context, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(context, adListItem, iGoogleAdmob);
    }

    @Override
    protected int adType() {
        return 1;
    }

    public void showSelfBanner(ViewGroup layout) {
        if (layout == null) return;
        render(false);
        layout.removeAllViews();
        layout.addView(this);
    }
}
