/*
 * Holds the in-memory registry of tasks keyed by task id, plus the five shared state singletons,
 * and answers filtered queries over that registry. States are compared by type with instanceof or
 * Class.isInstance, not by identity. The map is a concurrent skip-list, so iteration runs in
 * task-id order and tolerates puts and removes made at the same time. Each list query returns a
 * new list that the caller may change.
 */
package com.zalmevik.hitv.download.bean;

import com.zalmevik.hitv.download.bean.state.DownloadState;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Failed;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.bean.state.Pause;
import com.zalmevik.hitv.download.bean.state.Ready;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The tasks known in memory, by task id, and the state values shared by all tasks.
 */
public class DownloadContext {
	public static final DownloadState DOWNLOADING = new Downloading();
	public static final DownloadState PAUSE = new Pause();
	public static final DownloadState FAILED = new Failed();
	public static final DownloadState READY = new Ready();
	public static final DownloadState FINISHED = new Finished();
	public static final String DOWNLOADFINISHEDBROADCAST = "com.zalmevik.hitv.download.FINISHED";
	/** downloadType of a self-upgrade task. */
	public static final int TYPE_UPGRADE = 1;

	/**
	 * Keys come from getTaskId at the moment of adding, so a task must have its id before
	 * addDownloadTask is called.
	 */
	public final Map<Long, DownloadTask> downloadTasks = new ConcurrentSkipListMap<Long, DownloadTask>();

	/**
	 * Maps a stored DOWNLOADSTATUS value back to its singleton; for example, 6 gives FINISHED. A
	 * value with no matching state, such as 4, falls back to PAUSE, so such a row loads as paused.
	 */
	public static DownloadState stateOf(int value) {
		for (DownloadState state : new DownloadState[] { DOWNLOADING, PAUSE, FAILED, READY, FINISHED }) {
			if (state.getStateValue() == value) {
				return state;
			}
		}
		return PAUSE;
	}

	public DownloadTask getDownloadTaskByTaskId(long taskId) {
		return downloadTasks.get(taskId);
	}

	/** The versionCode of a task is carried in its sessionId. */
	public DownloadTask getDownloadTaskByPackageNameAndVersionCode(String packageName, int versionCode) {
		for (DownloadTask task : downloadTasks.values()) {
			// The comparison is textual: versionCode 42 matches only a sessionId of exactly "42".
			// The first match in task-id order wins.
			if (String.valueOf(packageName).equals(task.getAppPackName())
					&& String.valueOf(versionCode).equals(task.getSessionId())) {
				return task;
			}
		}
		return null;
	}

	public void addDownloadTask(DownloadTask task) {
		downloadTasks.put(task.getTaskId(), task);
	}

	public void removeDownloadTask(long taskId) {
		downloadTasks.remove(taskId);
	}

	public boolean isDownloadTaskUnfinished(DownloadTask task) {
		// Anything not Finished counts as unfinished, including Ready, Failed and Pause.
		return !(task.getState() instanceof Finished);
	}

	public List<DownloadTask> getAllTasks() {
		return new ArrayList<DownloadTask>(downloadTasks.values());
	}

	public List<DownloadTask> getUnfinishedTasks() {
		return select(null, false);
	}

	public List<DownloadTask> getPauseAndFailedTasks() {
		// Paused tasks come first, then failed ones, each group in task-id order.
		List<DownloadTask> list = select(Pause.class, false);
		list.addAll(select(Failed.class, false));
		return list;
	}

	public List<DownloadTask> getDownloadingTasks() {
		return select(Downloading.class, false);
	}

	public List<DownloadTask> getUpgradeDownloadingTasks() {
		return select(Downloading.class, true);
	}

	public List<DownloadTask> getUnfinishedUpgradeTasks() {
		return select(null, true);
	}

	public List<DownloadTask> getUpgradeFinishedTasks() {
		return select(Finished.class, true);
	}

	/** state null = every unfinished task; upgradeOnly keeps only TYPE_UPGRADE tasks. */
	private List<DownloadTask> select(Class<? extends DownloadState> state, boolean upgradeOnly) {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		for (DownloadTask task : downloadTasks.values()) {
			// Example: select(Finished.class, true) keeps a task only if its state is Finished and
			// its downloadType is 1.
			boolean stateMatches = state == null ? isDownloadTaskUnfinished(task) : state.isInstance(task.getState());
			if (stateMatches && (!upgradeOnly || task.getDownloadType() == TYPE_UPGRADE)) {
				list.add(task);
			}
		}
		return list;
	}
}
