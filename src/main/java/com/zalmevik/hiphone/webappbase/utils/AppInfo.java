package com.zalmevik.hiphone.webappbase.utils;

import android.graphics.drawable.Drawable;

/** An entry of the share menu: name and icon. */
public class AppInfo {
    private final String mAppName;
    private final Drawable mAppIcon;

    public AppInfo(String appName, Drawable appIcon) {
        mAppName = appName;
        mAppIcon = appIcon;
    }

    public String getmAppName() { return mAppName; }
    public Drawable getmAppIcon() { return mAppIcon; }
}
