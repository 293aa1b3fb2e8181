/*
 * Holds one pending app event for the store as a read-only record: the constructor sets all
 * thirteen values, and they are only read back through getters, with no setters.
 */
package com.zalmevik.hitv.remoteservice.bean;

/**
 * An app event still to be told to the store (install, update, ...), kept in the NotifyTask table.
 */
public class NotifyTask {
	private long taskId;
	private long appId;
	private String appName;
	private long appSize;
	private String appVersion;
	private String apkVersion;
	private String appPackName;
	private String appIconUrl;
	private String developer;
	private int actionType;
	private String loginName;
	/**
	 * Boxed, unlike the other ids, so it can be null; unboxing a null value into a long throws
	 * NullPointerException.
	 */
	private Long subscriberId;
	private long createDate;

	/**
	 * Arguments follow the field order, and several of them are long. Two of those passed in
	 * swapped positions still compile, so calls must be checked by position.
	 */
	public NotifyTask(long taskId, long appId, String appName, long appSize, String appVersion, String apkVersion, String appPackName, String appIconUrl, String developer, int actionType, String loginName, Long subscriberId, long createDate) {
		this.taskId = taskId;
		this.appId = appId;
		this.appName = appName;
		this.appSize = appSize;
		this.appVersion = appVersion;
		this.apkVersion = apkVersion;
		this.appPackName = appPackName;
		this.appIconUrl = appIconUrl;
		this.developer = developer;
		this.actionType = actionType;
		this.loginName = loginName;
		this.subscriberId = subscriberId;
		this.createDate = createDate;
	}

	public long getTaskId() {
		return taskId;
	}

	public long getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public long getAppSize() {
		return appSize;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public String getAppPackName() {
		return appPackName;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public String getDeveloper() {
		return developer;
	}

	public int getActionType() {
		return actionType;
	}

	public String getLoginName() {
		return loginName;
	}

	public Long getSubscriberId() {
		return subscriberId;
	}

	public long getCreateDate() {
		return createDate;
	}
}
