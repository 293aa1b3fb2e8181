package com.zalmevik.hitv.util;

import com.zalmevik.hitv.download.bean.DownloadTask;

import java.io.File;

public class CommonTools {
	/** downloadType of an offline video task. */
	public static final int TYPE_VIDEO = 2;

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** True when the task's file is on disk with the full size. */
	public static boolean isDownloadTaskFinish(DownloadTask task) {
		File file = task.isPatchTask() ? task.getPatchSaveFile() : task.getSaveFile();
		long size = task.isPatchTask() ? task.getPatchFileSize() : task.getAppSize();
		return file != null && file.exists() && file.length() >= size;
	}

	public static boolean isVideoTask(DownloadTask task) {
		return task.getDownloadType() == TYPE_VIDEO;
	}
}
