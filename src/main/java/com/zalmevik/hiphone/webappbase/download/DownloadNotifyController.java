/*
 * Passes each download event on to every registered listener, in registration order. A single
 * shared instance holds the list. Because each loop walks a snapshot, listeners can add or remove
 * themselves during a report. Finished tasks go through FileCipherUtil before any listener is
 * told.
 */
package com.zalmevik.hiphone.webappbase.download;

import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener of every video download task; hands each report on to the registered listeners
 * (the pages). A finished file is encrypted until it is played.
 */
public class DownloadNotifyController implements DownloadListener {
    private static final DownloadNotifyController INSTANCE = new DownloadNotifyController();
    /**
     * Copy-on-write: each add or remove copies the array, which suits rare registration and
     * frequent progress reports.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();

    public static DownloadNotifyController getInstance() {
        return INSTANCE;
    }

    public void addDownloadListener(DownloadListener listener) {
        // Null is ignored, and a listener already in the list is not added twice, so it receives
        // each event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }

    @Override
    public void reportDownloadStart(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadStart(task);
    }

    @Override
    public void reportDownloadResume(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadResume(task);
    }

    @Override
    public void reportDownloadPause(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadPause(task);
    }

    @Override
    public void reportDownloadCancel(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadCancel(task);
    }

    @Override
    public void reportDownloadFinish(DownloadTask task) {
        // Runs before the listeners, so any page reacting to the finish sees the task after
        // encryptAndPauseVideo has returned.
        FileCipherUtil.encryptAndPauseVideo(task);
        for (DownloadListener l : mListeners) l.reportDownloadFinish(task);
    }

    @Override
    public void reportDownloadFailed(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadFailed(task);
    }

    @Override
    public void reportDownloadProgress(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadProgress(task);
    }

    @Override
    public void reportDownloadInstallFinish(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadInstallFinish(task);
    }

    @Override
    public void reportDownloadPatching(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadPatching(task);
    }

    @Override
    public void reportDownloadWaiting(DownloadTask task) {
        for (DownloadListener l : mListeners) l.reportDownloadWaiting(task);
    }
}
