/*
 * Lists the download events the engine reports, one method per life-cycle step, each receiving the
 * task it concerns; implementations decide where each report goes.
 */
package com.zalmevik.hitv.remoteservice.service;

import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * Where the download engine reports each task's progress.
 */
public interface RemoteService {
	void reportDownloadStart(DownloadTask task);

	void reportDownloadResume(DownloadTask task);

	void reportDownloadPause(DownloadTask task);

	void reportDownloadCancel(DownloadTask task);

	void reportDownloadFinish(DownloadTask task);

	void reportDownloadFailed(DownloadTask task);

	void reportDownloadProgress(DownloadTask task);

	void reportDownloadInstallFinish(DownloadTask task);

	void reportDownloadPatching(DownloadTask task);
}
