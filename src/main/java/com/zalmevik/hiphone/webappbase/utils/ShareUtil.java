/*
 * Lists the activities that accept a plain-text ACTION_SEND and sends a link to one of them.
 * getShareAppList must run first: it stores the resolved targets, and createShare looks up its
 * position in that same stored list. Menu positions must therefore follow the order of the
 * returned AppInfo list.
 */
package com.zalmevik.hiphone.webappbase.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/** The apps that can share text, and sharing a page's link to one of them by its position. */
public class ShareUtil {
    private final Activity mActivity;
    private List<ResolveInfo> mTargets = new ArrayList<>();

    public ShareUtil(Activity activity) {
        mActivity = activity;
    }

    private static Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }

    public List<AppInfo> getShareAppList() {
        PackageManager pm = mActivity.getPackageManager();
        mTargets = pm.queryIntentActivities(shareIntent(), 0);
        List<AppInfo> list = new ArrayList<>();
        for (ResolveInfo info : mTargets) {
            list.add(new AppInfo(String.valueOf(info.loadLabel(pm)), info.loadIcon(pm)));
        }
        return list;
    }

    public void createShare(String appName, String url, int position) {
        // Out-of-range positions are ignored, including any position given before getShareAppList
        // filled the list.
        if (position < 0 || position >= mTargets.size()) {
            return;
        }
        ResolveInfo target = mTargets.get(position);
        // Setting the component sends the intent straight to the chosen app, with no system
        // chooser.
        Intent intent = shareIntent().putExtra(Intent.EXTRA_SUBJECT, appName).putExtra(Intent.EXTRA_TEXT, url)
                .setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        mActivity.startActivity(intent);
    }
}
