package com.syvitia.android.ad.mode;

import java.util.List;

/** The ad server's configuration of one unit id: its ad type (1 banner, 2 interstitial, 3 native, 4 rewarded) and its sources in order. */
public class SelfConfigListItem {
    private String unitid;
    private int type;
    private List<SelfConfigListItemUnit> third_ad_info;

    public String getUnitid() { return unitid; }
    public int getType() { return type; }
    public List<SelfConfigListItemUnit> getThird_ad_info() { return third_ad_info; }
}
