package com.zalmevik.hitv.logging;

/**
 * Which logger name HiLog writes under and from which level on (android.util.Log levels; lower
 * numbers log more).
 */
public class LogConfigration {
	private String loggerName = "HiLog";
	private int logLevel = android.util.Log.DEBUG;

	public String getLoggerName() {
		return loggerName;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
}
