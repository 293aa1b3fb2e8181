/*
 * Implements every report by looping over task.getAllListeners() and calling the method of the
 * same name on each listener with the same task, on the caller's thread and in the list's order. A
 * task with no listeners produces no calls. An exception from one listener ends the loop, so the
 * later listeners miss that report.
 */
package com.zalmevik.hitv.remoteservice.service;

import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * Hands each report to the listeners the task carries.
 */
public class TaskListenerRemoteService implements RemoteService {
	@Override
	public void reportDownloadStart(DownloadTask task) {
		// The same loop shape repeats in each method, so a new RemoteService event needs a
		// matching DownloadListener method and one more loop here.
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadStart(task);
	}

	@Override
	public void reportDownloadResume(DownloadTask task) {
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadResume(task);
	}

	@Override
	public void reportDownloadPause(DownloadTask task) {
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadPause(task);
	}

	@Override
	public void reportDownloadCancel(DownloadTask task) {
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadCancel(task);
	}

	@Override
	public void reportDownloadFinish(DownloadTask task) {
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadFinish(task);
	}

	@Override
	public void reportDownloadFailed(DownloadTask task) {
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadFailed(task);
	}

	@Override
	public void reportDownloadProgress(DownloadTask task) {
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadProgress(task);
	}

	@Override
	public void reportDownloadInstallFinish(DownloadTask task) {
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadInstallFinish(task);
	}

	@Override
	public void reportDownloadPatching(DownloadTask task) {
		for (DownloadListener l : task.getAllListeners()) l.reportDownloadPatching(task);
	}
}
