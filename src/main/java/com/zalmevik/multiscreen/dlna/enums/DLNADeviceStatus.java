/*
 * The two states a device listener can be told about: online and offline.
 */
package com.zalmevik.multiscreen.dlna.enums;

public enum DLNADeviceStatus {
	DLNA_DEV_STATUS_ONLINE, DLNA_DEV_STATUS_OFFLINE
}
