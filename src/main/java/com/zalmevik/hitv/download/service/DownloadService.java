/*
 * Declares the download engine's operations: lookups, database writes, report calls that mirror
 * DownloadListener, and lifecycle commands for a single task, for all tasks, or for upgrade tasks
 * only. DownloadThread uses it to save per-part progress, to record a finished or failed task, and
 * to send progress, finish and failure reports.
 */
package com.zalmevik.hitv.download.service;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;

import java.util.List;

/**
 * Creates, runs, pauses, cancels and deletes download tasks and keeps them in the database.
 */
public interface DownloadService {
	DownloadContext getDownloadContext();

	DownloadTask getFinishedDownloadTaskByPackNameAndVersionCode(String packName, String apkVersion);

	DownloadTask getDownloadTaskByTaskId(String id);

	void updateDownloadingThreadSize(long taskId, long startPos, long downloadedSize);

	/**
	 * DownloadThread calls this on failure with the FAILED value, error code 3 and null as the
	 * last argument.
	 */
	void updateDownloadStatus(long taskId, int state, Integer errorCode,Long downloadSize);

	void updateAllDownloadStatus(DownloadTask task);

	void updateDownloadApkVersion(long taskId, String apkVersion);

	boolean deleteDownloadTask(long taskId);

	void deleteDownloadingThreadByTaskId(long taskId);

	boolean insertDownloadingThread(DownloadTask task);

	/**
	 * DownloadThread calls this once per task, after it sets FINISHED and before the finish report
	 * or prepareFinished.
	 */
	void finishDownloadDbProcess(long taskId);

	void reportDownloadStart(DownloadTask task);

	void reportDownloadResume(DownloadTask task);

	void reportDownloadPause(DownloadTask task);

	void reportDownloadCancel(DownloadTask task);

	void reportDownloadFinish(DownloadTask task);

	void reportDownloadFailed(DownloadTask task);

	void reportDownloadProgress(DownloadTask task);

	void reportDownloadInstallFinish(DownloadTask task);

	void reportDownloadPatching(DownloadTask task);

	void initDownloadTask();

	void clearDownloadTaskForExitAppStore();

	int doDownloadTask(DownloadTask task);

	/**
	 * Takes a listener, unlike doDownloadTask. When the listener is non-null, DownloadThread sends
	 * it prepareFinished or prepareFailed instead of the finish or failed reports and sends no
	 * progress reports.
	 */
	int prepareDoDownloadTask(DownloadTask task, PrepareDownloadListener listener);

	int checkCreateSpaceAvailable(DownloadTask task);

	void startAllDownloadTask();

	void startBatchDownloadTask(List<DownloadTask> tasklist);

	void pauseDownloadTask(DownloadTask task);

	void pauseAllDownloadTask();

	void pauseAllUpgradeDownloadTask();

	void cancelDownloadTask(DownloadTask task);

	void CancelAllDownloadTask();

	void CancelAllUpgradeDownloadTask();

	void deleteDownloadTask(DownloadTask task);

	void deleteAllDownloadTask();

	void deleteAllUpgradeDownloadTask();

	void deleteDownloadTaskAfterInstall(String packName, String apkVersion);
}
