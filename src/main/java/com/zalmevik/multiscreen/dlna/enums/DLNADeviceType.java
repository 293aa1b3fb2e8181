/*
 * Device kinds used to filter device lists: none, renderer, server or all.
 */
package com.zalmevik.multiscreen.dlna.enums;

public enum DLNADeviceType {
	DLNA_DEV_TYPE_NONE, DLNA_DEV_TYPE_RENDER, DLNA_DEV_TYPE_SERVER, DLNA_DEV_TYPE_ALL
}
