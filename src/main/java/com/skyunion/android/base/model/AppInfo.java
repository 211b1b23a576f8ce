package com.skyunion.android.base.model;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/** An installed app, with the cache folders the junk scan found for it. */
public class AppInfo {
    public String packageName;
    public String name;
    public ApplicationInfo applicationInfo;
    /** Cache folders of the app. */
    public List<String> cachePathList = new ArrayList<>();
    /** Main cache folder of the app. */
    public String cachePath;
    /** Bytes in the cache folders. */
    public long cacheSize;

    public AppInfo() {
    }

    public AppInfo(String packageName, String name, ApplicationInfo applicationInfo) {
        this.packageName = packageName;
        this.name = name;
        this.applicationInfo = applicationInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public List<String> getCachePathList() {
        return cachePathList;
    }

    public String getCachePath() {
        return cachePath;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    @Override
    public String toString() {
        return "AppInfo{" + packageName + ", " + name + ", cache=" + cacheSize + "}";
    }
}
