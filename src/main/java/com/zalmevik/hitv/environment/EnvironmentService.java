package com.zalmevik.hitv.environment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zalmevik.hitv.download.bean.DownloadTask;

import java.io.File;

/**
 * Storage and network facts for the download engine.
 */
public class EnvironmentService {
	public static final String DOWNLOAD_DIR = "/HitvAppStore/download";

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on external storage, 0 when it is not mounted. */
	public static long getAvailableExternalMemorySize() {
		return externalMemoryAvailable() ? Environment.getExternalStorageDirectory().getUsableSpace() : 0;
	}

	/** Free bytes on the internal data partition. */
	public static long getAndroidDataAvailableMemorySize() {
		return Environment.getDataDirectory().getUsableSpace();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The task's folder on external storage ("" when none is mounted). */
	public static String getAppDownloadPathInSdcard(DownloadTask task) {
		if (!externalMemoryAvailable()) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOAD_DIR;
	}
}
