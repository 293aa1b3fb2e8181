package com.zalmevik.multiscreen.dlna.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
	/**
	 * Prepares the media server folder the native stack shares files from. Inside the app's data
	 * dir the app's own files dir is used, since /data/data/<pkg> may be a different mount.
	 */
	public static boolean Fileinit(Context context, String dir) {
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			folder = new File(context.getFilesDir(), "MediaServer");
			folder.mkdirs();
		}
		Log.d("FileUtil", "Fileinit " + folder.getAbsolutePath());
		return new File(dir).isDirectory();
	}
}
