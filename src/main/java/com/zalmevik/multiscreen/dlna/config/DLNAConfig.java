/*
 * Holds one process-wide debug flag, false until setDebugMode changes it, and a fixed version
 * string.
 */
package com.zalmevik.multiscreen.dlna.config;

public class DLNAConfig {

	public static final String DLNA_MOBILE_JAR_VERSION_STRING = "2019.11.13.01";
	
	private static boolean debugMode = false;
	
	public static boolean isDebugMode() {
		return debugMode;
	}
	
	public static void setDebugMode(boolean debugMode) {
		DLNAConfig.debugMode = debugMode;
	}
	
}
