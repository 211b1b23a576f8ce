package com.syvitia.android.ad.mode;

import java.util.List;

/** The ad server's answer to an ad-list request: the self-served ads of one unit. */
public class GetAdList {
    private List<GetAdListItem> data;

    public List<GetAdListItem> getData() { return data; }
    public void setData(List<GetAdListItem> data) { this.data = data; }
}
