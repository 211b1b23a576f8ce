/*
 * Plain mutable holder grouping an ad's type and size codes, a loaded flag, its AdSize and its
 * ShowAdView.
 */
package com.syvitia.android.ad.mode;

import com.syvitia.android.ad.view.show.AdSize;
import com.syvitia.android.ad.view.show.ShowAdView;

public class AdModel {
    public int type;
    public int size;
    public boolean loaded;
    public AdSize mAdSize;
    public ShowAdView mShowAdView;
}
