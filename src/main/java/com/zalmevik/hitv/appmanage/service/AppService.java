package com.zalmevik.hitv.appmanage.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Installed apps, as the download engine needs them.
 */
public class AppService {
	private final Context mContext;

	public AppService(Context context) {
		mContext = context;
	}

	/** The installed versionCode of a package, or -1 when it is not installed. */
	public int getInstalledVersionCode(String packageName) {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
