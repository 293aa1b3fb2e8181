package com.zalmevik.hitv.util;

import java.io.File;
import java.util.List;

/**
 * Deletes a task's files off the caller's thread: mode 0 the one file, mode 1 the list.
 */
public class FileDeleteThread implements Runnable {
	private final File mFile;
	private final List<File> mFiles;
	private final int mMode;

	public FileDeleteThread(File file, List<File> files, int mode) {
		mFile = file;
		mFiles = files;
		mMode = mode;
	}

	@Override
	public void run() {
		if (mMode == 0) {
			FileUtil.deleteDownloadFile(mFile);
		} else if (mFiles != null) {
			for (File file : mFiles) {
				FileUtil.deleteDownloadFile(file);
			}
		}
	}
}
