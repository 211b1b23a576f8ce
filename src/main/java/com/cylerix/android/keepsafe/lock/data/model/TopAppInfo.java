package com.cylerix.android.keepsafe.lock.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The locked app the unlock screen is shown for: its package (or a pseudo package such as
 * "pkgname_recent_app"), name and icon (PNG bytes). Passed to the unlock activity as an extra.
 */
public class TopAppInfo implements Parcelable {
    public String packageName;
    public String appName;
    public byte[] appIcon;

    public TopAppInfo() {
    }

    protected TopAppInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        appIcon = in.createByteArray();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeByteArray(appIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopAppInfo> CREATOR = new Creator<TopAppInfo>() {
        @Override
        public TopAppInfo createFromParcel(Parcel in) {
            return new TopAppInfo(in);
        }

        @Override
        public TopAppInfo[] newArray(int size) {
            return new TopAppInfo[size];
        }
    };
}
