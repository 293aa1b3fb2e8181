/*
 * Receives one device together with its new online or offline status, and answers with an int.
 */
package com.zalmevik.multiscreen.dlna;

import com.zalmevik.multiscreen.dlna.enums.DLNADeviceStatus;
import com.zalmevik.multiscreen.dlna.model.DLNADevice;

public interface DeviceListener {
	int onStatus(DLNADevice device, DLNADeviceStatus status);
}
