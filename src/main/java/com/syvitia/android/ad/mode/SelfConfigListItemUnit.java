package com.syvitia.android.ad.mode;

/** One source of a unit: key 1 = self-served ad from the ad server, 2 = the mediation SDK; code = the source's placement id; sort = its order. */
public class SelfConfigListItemUnit {
    private int key;
    private String code;
    private int sort;

    public int getKey() { return key; }
    public String getCode() { return code; }
    public int getSort() { return sort; }
}
