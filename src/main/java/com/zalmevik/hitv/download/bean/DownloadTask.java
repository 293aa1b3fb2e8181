/*
 * Holds one download's row values plus data that lives only at runtime: state, parts, cached save
 * file, speed and listeners. The full constructor mirrors a DownloadTask row; it turns the stored
 * status number into a state singleton and builds the save file from savePath and fileName. The
 * no-arg constructor leaves fields at their defaults with one thread. Part threads call
 * addDownloadSize at the same time, and that method synchronizes on the task, the same monitor
 * DownloadThread locks when it finishes or fails the task.
 */
package com.zalmevik.hitv.download.bean;

import com.zalmevik.hitv.download.bean.state.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One download (an app, patch or video file): what to fetch, where it goes, its parts and state,
 * and who listens. The fields follow the DownloadTask table.
 */
public class DownloadTask {
	/**
	 * The database row key, which DownloadContext also uses as its map key.
	 */
	private long taskId;
	private long appId;
	private String appName;
	private long appSize;
	private String appVersion;
	private String apkVersion;
	private String appPackName;
	private String appIconUrl;
	private String iconCachePath;
	private String appDownloadUrl;
	private String developer;
	private String savePath;
	private String fileName;
	private int installStatus;
	/**
	 * The number of parts, set to 1 by the no-arg constructor.
	 */
	private int threadSize;
	private String loginName;
	/**
	 * Boxed, so unlike the primitive fields it can hold null.
	 */
	private Long subscriberId;
	/**
	 * Bytes received so far across all parts. addDownloadSize grows it, and getProgress measures
	 * it against appSize or patchFileSize.
	 */
	private long downloadSize;
	/**
	 * Compared with DownloadContext.TYPE_UPGRADE to pick out upgrade tasks.
	 */
	private int downloadType;
	private int storeType;
	private long createDate;
	/**
	 * Boxed, and null while no end time has been set.
	 */
	private Long endDate;
	/**
	 * Boxed and null until set; DownloadThread stores 3 here when a part fails.
	 */
	private Integer errorCode;
	private String genreInfo;
	/**
	 * DownloadContext compares this text with a version code when it looks a task up by package
	 * and version.
	 */
	private String sessionId;
	private int networkFlag;
	/**
	 * When true, part threads fetch patchUrl (if it is non-empty) into the patch file, and
	 * progress is measured against patchFileSize.
	 */
	private boolean isPatchTask;
	private String patchUrl;
	private String patchSavePath;
	private String patchFileName;
	private long patchFileSize;
	private String patchMd5;
	private String signMd5;
	private int targetApkPatchVersion;
	private boolean isAppointmentTask;
	private long appointmentNums;
	private long appointmentBeginTime;
	private String description;
	private String appointmentUrl;
	private String extraInfo;
	/**
	 * New tasks start at READY; the full constructor replaces this with the stored status.
	 * Volatile because part threads read it on every loop pass to decide whether to stop.
	 */
	private volatile DownloadState state = DownloadContext.READY;
	/**
	 * Copy-on-write, so DownloadThread can iterate the parts while other threads read or change
	 * the list without a ConcurrentModificationException.
	 */
	private List<Part> parts = new CopyOnWriteArrayList<Part>();
	/**
	 * Cache of savePath plus fileName. The setters for either field clear it, and getSaveFile
	 * rebuilds it on demand.
	 */
	private File saveFile;
	/**
	 * Bytes per second, recomputed by addDownloadSize and reset to 0 when DownloadThread finishes
	 * or fails the task.
	 */
	private volatile long speed;
	private volatile boolean threadStart;
	private boolean reportStart;
	/**
	 * A single listener slot separate from the list below; getAllListeners puts it first.
	 */
	private DownloadListener downloadListener;
	private final List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<DownloadListener>();
	/**
	 * Start of the current speed window; speedBytes counts the bytes added since this moment.
	 */
	private long speedMark = System.currentTimeMillis();
	private long speedBytes;

	public DownloadTask() {
		threadSize = 1;
	}

	/**
	 * Rebuilds a task from stored columns. downloadStatus goes through DownloadContext.stateOf, so
	 * an unknown status loads as Pause.
	 */
	public DownloadTask(long taskId, long appId, String appName, long appSize, String appVersion, String apkVersion, String appPackName, String appIconUrl, String iconCachePath, String appDownloadUrl, String developer, String savePath, String fileName, int downloadStatus, int installStatus, int threadSize, String loginName, Long subscriberId, long downloadSize, int downloadType, int storeType, long createDate, Long endDate, Integer errorCode, String genreInfo, String sessionId, int networkFlag, boolean isPatchTask, String patchUrl, String patchSavePath, String patchFileName, long patchFileSize, String patchMd5, String signMd5, int targetApkPatchVersion, boolean isAppointmentTask, long appointmentNums, long appointmentBeginTime, String description, String appointmentUrl, String extraInfo) {
		this.taskId = taskId;
		this.appId = appId;
		this.appName = appName;
		this.appSize = appSize;
		this.appVersion = appVersion;
		this.apkVersion = apkVersion;
		this.appPackName = appPackName;
		this.appIconUrl = appIconUrl;
		this.iconCachePath = iconCachePath;
		this.appDownloadUrl = appDownloadUrl;
		this.developer = developer;
		this.savePath = savePath;
		this.fileName = fileName;
		this.state = DownloadContext.stateOf(downloadStatus);
		this.installStatus = installStatus;
		this.threadSize = threadSize;
		this.loginName = loginName;
		this.subscriberId = subscriberId;
		this.downloadSize = downloadSize;
		this.downloadType = downloadType;
		this.storeType = storeType;
		this.createDate = createDate;
		this.endDate = endDate;
		this.errorCode = errorCode;
		this.genreInfo = genreInfo;
		this.sessionId = sessionId;
		this.networkFlag = networkFlag;
		this.isPatchTask = isPatchTask;
		this.patchUrl = patchUrl;
		this.patchSavePath = patchSavePath;
		this.patchFileName = patchFileName;
		this.patchFileSize = patchFileSize;
		this.patchMd5 = patchMd5;
		this.signMd5 = signMd5;
		this.targetApkPatchVersion = targetApkPatchVersion;
		this.isAppointmentTask = isAppointmentTask;
		this.appointmentNums = appointmentNums;
		this.appointmentBeginTime = appointmentBeginTime;
		this.description = description;
		this.appointmentUrl = appointmentUrl;
		this.extraInfo = extraInfo;
		// Built eagerly here. String concatenation turns a null savePath or fileName into the text
		// null inside the path.
		this.saveFile = new File(savePath + File.separator + fileName);
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public String getAppPackName() {
		return appPackName;
	}

	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getIconCachePath() {
		return iconCachePath;
	}

	public void setIconCachePath(String iconCachePath) {
		this.iconCachePath = iconCachePath;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
		// Clears the cached file so the next getSaveFile uses the new directory; a file given
		// through setSaveFile is dropped as well.
		this.saveFile = null;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		// Same invalidation as setSavePath, so the cached file always follows the current name.
		this.saveFile = null;
	}

	public int getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(int installStatus) {
		this.installStatus = installStatus;
	}

	public int getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public Long getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(Long subscriberId) {
		this.subscriberId = subscriberId;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getGenreInfo() {
		return genreInfo;
	}

	public void setGenreInfo(String genreInfo) {
		this.genreInfo = genreInfo;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getNetworkFlag() {
		return networkFlag;
	}

	public void setNetworkFlag(int networkFlag) {
		this.networkFlag = networkFlag;
	}

	public boolean isPatchTask() {
		return isPatchTask;
	}

	public void setPatchTask(boolean isPatchTask) {
		this.isPatchTask = isPatchTask;
	}

	public String getPatchUrl() {
		return patchUrl;
	}

	public void setPatchUrl(String patchUrl) {
		this.patchUrl = patchUrl;
	}

	public String getPatchSavePath() {
		return patchSavePath;
	}

	public void setPatchSavePath(String patchSavePath) {
		this.patchSavePath = patchSavePath;
	}

	public String getPatchFileName() {
		return patchFileName;
	}

	public void setPatchFileName(String patchFileName) {
		this.patchFileName = patchFileName;
	}

	public long getPatchFileSize() {
		return patchFileSize;
	}

	public void setPatchFileSize(long patchFileSize) {
		this.patchFileSize = patchFileSize;
	}

	public String getPatchMd5() {
		return patchMd5;
	}

	public void setPatchMd5(String patchMd5) {
		this.patchMd5 = patchMd5;
	}

	public String getSignMd5() {
		return signMd5;
	}

	public void setSignMd5(String signMd5) {
		this.signMd5 = signMd5;
	}

	public int getTargetApkPatchVersion() {
		return targetApkPatchVersion;
	}

	public void setTargetApkPatchVersion(int targetApkPatchVersion) {
		this.targetApkPatchVersion = targetApkPatchVersion;
	}

	public boolean isAppointmentTask() {
		return isAppointmentTask;
	}

	public void setAppointmentTask(boolean isAppointmentTask) {
		this.isAppointmentTask = isAppointmentTask;
	}

	public long getAppointmentNums() {
		return appointmentNums;
	}

	public void setAppointmentNums(long appointmentNums) {
		this.appointmentNums = appointmentNums;
	}

	public long getAppointmentBeginTime() {
		return appointmentBeginTime;
	}

	public void setAppointmentBeginTime(long appointmentBeginTime) {
		this.appointmentBeginTime = appointmentBeginTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppointmentUrl() {
		return appointmentUrl;
	}

	public void setAppointmentUrl(String appointmentUrl) {
		this.appointmentUrl = appointmentUrl;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public DownloadState getState() {
		return state;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

	public List<Part> getParts() {
		return parts;
	}

	public void setParts(List<Part> parts) {
		// Copies into a new copy-on-write list, so later changes to the caller's list do not reach
		// the task.
		this.parts = new CopyOnWriteArrayList<Part>(parts);
	}

	public File getSaveFile() {
		// Rebuilt only after a setter has cleared the cache; otherwise the same File object is
		// returned.
		if (saveFile == null) {
			saveFile = new File(savePath + File.separator + fileName);
		}
		return saveFile;
	}

	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
	}

	public File getPatchSaveFile() {
		// Not cached, unlike getSaveFile, so changing the patch path or name needs no
		// invalidation.
		return new File(patchSavePath + File.separator + patchFileName);
	}

	/** Percent of the file downloaded, 0..100. */
	public int getProgress() {
		// Example: appSize 2000 with downloadSize 500 gives 500*100/2000 = 25. A size of 0 or less
		// returns 0 instead of dividing by zero, and anything above size is capped at 100.
		long size = isPatchTask ? patchFileSize : appSize;
		return size <= 0 ? 0 : (int) Math.min(100, downloadSize * 100 / size);
	}

	/** Adds bytes written by a part thread and updates the speed (bytes per second) once a second. */
	public synchronized void addDownloadSize(long bytes) {
		// Synchronized because several part threads add at once; without the lock, concurrent +=
		// updates to downloadSize and speedBytes could be lost.
		downloadSize += bytes;
		speedBytes += bytes;
		long now = System.currentTimeMillis();
		// Example: 1500 ms after speedMark with 300000 bytes counted, speed becomes
		// 300000*1000/1500 = 200000 and a new window starts. Calls within the first second only
		// accumulate, so speed stays at its last value.
		if (now - speedMark >= 1000) {
			speed = speedBytes * 1000 / (now - speedMark);
			speedBytes = 0;
			speedMark = now;
		}
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public boolean isThreadStart() {
		return threadStart;
	}

	public void setThreadStart(boolean threadStart) {
		this.threadStart = threadStart;
	}

	public boolean isReportStart() {
		return reportStart;
	}

	public void setReportStart(boolean reportStart) {
		this.reportStart = reportStart;
	}

	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public List<DownloadListener> getDownloadListeners() {
		return downloadListeners;
	}

	public void addDownloadListener(DownloadListener listener) {
		downloadListeners.add(listener);
	}

	/** The single listener first, then the added ones. */
	public List<DownloadListener> getAllListeners() {
		// Returns a new list, so callers can iterate it while listeners are being added.
		List<DownloadListener> all = new ArrayList<DownloadListener>();
		if (downloadListener != null) {
			all.add(downloadListener);
		}
		all.addAll(downloadListeners);
		return all;
	}

	@Override
	public String toString() {
		// Shows bytes done over appSize, even for a patch task whose progress is measured against
		// patchFileSize.
		return "DownloadTask{" + taskId + ", " + appName + ", " + state + ", " + downloadSize + "/" + appSize + "}";
	}
}
