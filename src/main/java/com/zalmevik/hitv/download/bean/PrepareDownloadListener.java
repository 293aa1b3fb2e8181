package com.zalmevik.hitv.download.bean;

/**
 * Told instead of the start/finish reports when a download runs as a silent preparation.
 */
public interface PrepareDownloadListener {
	void prepareFinished(DownloadTask task);

	void prepareFailed(DownloadTask task);
}
