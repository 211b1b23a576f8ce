package com.cylerix.android.keepsafe.data.model;

/** What the server says to share: title, text, link and picture URL. */
public class ShareModel {
    public String title;
    public String content;
    public String url;
    public String image;
}
