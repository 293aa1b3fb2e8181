/*
 * Runs one part of a task as a Runnable. It sends an HTTP Range request for the part's missing
 * bytes, writes them at the matching offset of the task's file, and saves progress at most every
 * half second plus once when it stops. Each part thread checks the shared task state before and
 * during the copy, so moving the task out of Downloading stops every thread. Finishing and failing
 * both lock the task and re-check the state, so one thread reports a finish or a failure.
 */
package com.zalmevik.hitv.download.service.impl;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches one part of a task with an HTTP range request into its place in the task's file, saving
 * its progress as it goes. It stops when the task leaves the Downloading state; the thread that
 * completes the last part finishes the task.
 */
public class DownloadThread implements Runnable {
	private static final String TAG = "DownloadThread";
	/**
	 * During the copy, progress reaches the database no more often than once per this many
	 * milliseconds.
	 */
	private static final long SAVE_INTERVAL_MS = 500;

	private final DownloadServiceImpl mService;
	private final DownloadTask mTask;
	private final Part mPart;
	private final PrepareDownloadListener mListener;
	private final URL mUrl;

	public DownloadThread(DownloadServiceImpl service, DownloadTask task, Part part, PrepareDownloadListener listener)
			throws MalformedURLException {
		mService = service;
		mTask = task;
		mPart = part;
		mListener = listener;
		// A patch task uses patchUrl when it is non-empty; otherwise the app URL is used. A
		// malformed URL throws here, before any thread runs.
		mUrl = new URL(task.isPatchTask() && task.getPatchUrl() != null && task.getPatchUrl().length() > 0
				? task.getPatchUrl() : task.getAppDownloadUrl());
	}

	public long getTaskId() {
		return mTask.getTaskId();
	}

	@Override
	public void run() {
		// A task that is paused or cancelled before this runnable starts leaves it with nothing to
		// do.
		if (!(mTask.getState() instanceof Downloading)) {
			return;
		}
		// A part that is already complete, for example one restored at full length, skips the
		// network and goes straight to the completion check.
		if (!mPart.isFinished()) {
			try {
				download();
			} catch (IOException e) {
				HiLog.e(TAG, "part " + mPart.getPartName() + " failed: " + e);
				fail();
				return;
			}
		}
		// This is also reached when the loop stopped because the task left Downloading; the part
		// is then unfinished and nothing happens.
		if (mPart.isFinished()) {
			finishIfComplete();
		}
	}

	private void download() throws IOException {
		// Example: begin 1000, length 500 and 200 done give bytes=1200-1499. The range end is
		// inclusive, hence the minus one.
		long from = mPart.getBegin() + mPart.getCurrentLength();
		long to = mPart.getBegin() + mPart.getLength() - 1;
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Range", "bytes=" + from + "-" + to);
		int code = conn.getResponseCode();
		// 206 is expected. A plain 200 is accepted only when from is 0, because the body then
		// starts at byte 0, and the cap in the loop stops writing at the part's end.
		if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && from == 0)) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for range " + from + "-" + to);
		}
		File file = mTask.isPatchTask() ? mTask.getPatchSaveFile() : mTask.getSaveFile();
		// Opened in rw mode, which does not truncate, so bytes already written by other parts of
		// the same file stay intact.
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		InputStream in;
		try {
			in = conn.getInputStream();
		} catch (IOException e) {
			// Closes the file and the connection here because the finally block below is not yet
			// in force.
			out.close();
			conn.disconnect();
			throw e;
		}
		try {
			out.seek(from);
			byte[] buffer = new byte[8192];
			long lastSave = System.currentTimeMillis();
			int n;
			// The conditions are checked before each read, so a pause takes effect between
			// buffers; a read of -1 at end of stream ends the loop.
			while (!mPart.isFinished() && mTask.getState() instanceof Downloading && (n = in.read(buffer)) > 0) {
				// Trims the last buffer to what the part still needs: 8192 bytes read with 100
				// left writes 100, so a part never spills into the next one.
				n = (int) Math.min(n, mPart.getLength() - mPart.getCurrentLength());
				out.write(buffer, 0, n);
				mPart.setCurrentLength(mPart.getCurrentLength() + n);
				mTask.addDownloadSize(n);
				if (System.currentTimeMillis() - lastSave >= SAVE_INTERVAL_MS) {
					lastSave = System.currentTimeMillis();
					saveProgress();
				}
			}
			// A stream that ends short while the task is still Downloading counts as a failure; a
			// stop caused by a state change does not.
			if (!mPart.isFinished() && mTask.getState() instanceof Downloading) {
				throw new IOException("stream ended early for range " + from + "-" + to);
			}
		} finally {
			in.close();
			out.close();
			conn.disconnect();
			// Saves the final count even after an error or a pause, so a resumed part starts at
			// the right offset.
			saveProgress();
		}
	}

	private void saveProgress() {
		// Parts are rows keyed by task and start offset.
		mService.updateDownloadingThreadSize(mTask.getTaskId(), mPart.getBegin(), mPart.getCurrentLength());
		// With a preparation listener the download runs silently, so no progress report is sent.
		if (mListener == null) {
			mService.reportDownloadProgress(mTask);
		}
	}

	private void finishIfComplete() {
		// Two threads finishing their last parts together both reach this point. The lock plus the
		// Downloading re-check let only the first set FINISHED; the second sees Finished and
		// returns.
		synchronized (mTask) {
			for (Part part : mTask.getParts()) {
				if (!part.isFinished()) {
					return;
				}
			}
			if (!(mTask.getState() instanceof Downloading)) {
				return;
			}
			mTask.setState(DownloadContext.FINISHED);
		}
		// Clearing the speed, the database update and the report all run outside the lock, once
		// per task.
		mTask.setSpeed(0);
		mService.finishDownloadDbProcess(mTask.getTaskId());
		if (mListener != null) {
			mListener.prepareFinished(mTask);
		} else {
			mService.reportDownloadFinish(mTask);
		}
	}

	private void fail() {
		synchronized (mTask) {
			// If a pause, a finish or another part's failure has already changed the state, this
			// thread reports nothing.
			if (!(mTask.getState() instanceof Downloading)) {
				return;
			}
			mTask.setState(DownloadContext.FAILED);
		}
		// Records error code 3 and clears the speed before the failed status is saved.
		mTask.setErrorCode(3);
		mTask.setSpeed(0);
		mService.updateDownloadStatus(mTask.getTaskId(), mTask.getState().getStateValue(), mTask.getErrorCode(), null);
		if (mListener != null) {
			mListener.prepareFailed(mTask);
		} else {
			mService.reportDownloadFailed(mTask);
		}
	}
}
