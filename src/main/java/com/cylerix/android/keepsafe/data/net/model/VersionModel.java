package com.cylerix.android.keepsafe.data.net.model;

/**
 * Reply of "/version/update". force_type: 0 no prompt, 1 forced update, 2 prompt that cannot be
 * ignored for good; update_type 0 = no notification.
 */
public class VersionModel {
    public String version;
    public String comment;
    public boolean is_lastest;
    public int force_type;
    public int update_type;
}
