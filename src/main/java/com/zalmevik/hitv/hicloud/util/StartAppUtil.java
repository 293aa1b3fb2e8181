package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.content.Intent;

public class StartAppUtil {
	/** Starts the package's launcher activity; false when it is not installed. */
	public static boolean startApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
