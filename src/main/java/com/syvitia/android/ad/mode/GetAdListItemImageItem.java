package com.syvitia.android.ad.mode;

/** One picture of a self-served ad: its size spec ("320x50", ...) and its URL (relative to the ad domain). */
public class GetAdListItemImageItem {
    private String spec, url;

    public String getSpec() { return spec; }
    public void setSpec(String spec) { this.spec = spec; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
