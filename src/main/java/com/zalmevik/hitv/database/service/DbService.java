/*
 * Declares the persistence calls the download engine makes: one family for DownloadTask rows, one
 * for the per-part DownloadingThread rows, and one for NotifyTask rows. A part row can be
 * addressed either by its own thread id or by task id plus start offset, which is the key
 * DownloadThread uses when it saves progress. Task lookups come by id, by package with app
 * version, or by package with apk version.
 */
package com.zalmevik.hitv.database.service;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.remoteservice.bean.NotifyTask;

import java.util.List;

/**
 * Download tasks, their part progress and notify tasks kept in SQLite.
 */
public interface DbService {
	long insertDownloadTask(DownloadTask downloadTask);

	int insertDownloadTaskAndDownloadingThreads(DownloadTask downloadTask);

	boolean updateDownloadTaskInstallStaus(long taskId, int installStatus);

	boolean updateDownloadStatus(long taskId, int downloadStatus, Integer errorCode, Long endDate);

	boolean updateAllDownloadStatus(DownloadTask downloadTask);

	void updateDownloadingToPause();

	void updateFailTaskToPause();

	boolean updateDownloadTaskApkVersion(long taskId, String apkVersion);

	boolean updateDownloadTaskSavePath(long taskId, String savePath);

	void deleteDownloadingThreadAndDownloadTask(long taskId);

	int deleteDownloadTask(long taskId);

	int deleteDownloadTask();

	void finishDownloadDbProcess(long taskId);

	DownloadTask getFinishedDownloadTaskByPackNameAndApkVersion(String packageName, String apkVer);

	/**
	 * The task id arrives as a String here, unlike the long taken by the update and delete
	 * methods.
	 */
	DownloadTask getDownloadTaskByTaskId(String taskIdValue);

	List<DownloadTask> getDownloadTasks();

	DownloadTask getFinishedDownloadTaskByPackNameAndAppVersion(String packageName, String tempAppVersion);

	void realCloseDatabase();

	boolean insertDownloadingThread(DownloadTask downloadTask);

	boolean updateDownloadingThreadSize(long threadId, long downloadSize);

	/**
	 * Finds the part row by task and start offset rather than by thread id, so a caller holding
	 * only a Part and its task can save progress.
	 */
	void updateDownloadingThreadSize(long taskId, long startPos, long downloadSize);

	void deleteDownloadingThreadByTaskId(long taskId);

	List<Part> getPartsByTaskId(long downloadTaskId);

	long insertNotifyTask(NotifyTask notifyTask);

	int deleteNotifyTask(long taskId);

	List<NotifyTask> getNotifyTasks();
}
