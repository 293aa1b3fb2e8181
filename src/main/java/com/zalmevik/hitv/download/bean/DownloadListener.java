/*
 * Receives a task's lifecycle events: start, resume, progress, pause, cancel, failure, finish,
 * patching, waiting and install completion. Each call carries the task itself.
 */
package com.zalmevik.hitv.download.bean;

public interface DownloadListener {
	void reportDownloadStart(DownloadTask task);

	void reportDownloadResume(DownloadTask task);

	void reportDownloadPause(DownloadTask task);

	void reportDownloadCancel(DownloadTask task);

	void reportDownloadFinish(DownloadTask task);

	void reportDownloadFailed(DownloadTask task);

	void reportDownloadProgress(DownloadTask task);

	void reportDownloadInstallFinish(DownloadTask task);

	void reportDownloadPatching(DownloadTask task);

	void reportDownloadWaiting(DownloadTask task);
}
