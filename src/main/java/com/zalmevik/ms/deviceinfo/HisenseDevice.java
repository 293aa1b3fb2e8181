/*
 * Snapshot of a discovered renderer: the id and name are copied from the DLNADevice, the IP is the
 * host part of its URI, and the MAC stays an empty string until setMac is called.
 */
package com.zalmevik.ms.deviceinfo;

import android.net.Uri;

import com.zalmevik.multiscreen.dlna.model.DLNADevice;

/**
 * A TV found on the LAN, made from the DLNA renderer that answered the search.
 */
public class HisenseDevice {
	private final String dlnaId;
	private final String name;
	private final String ip;
	private String mac = "";

	public HisenseDevice(DLNADevice device) {
		dlnaId = device.getUdn();
		name = device.getName();
		// A null URI gives a null IP, and so does a URI without a host part.
		ip = device.getUri() == null ? null : Uri.parse(device.getUri()).getHost();
	}

	public String getDlnaId() {
		return dlnaId;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	@Override
	public String toString() {
		return "HisenseDevice{" + name + ", " + ip + ", " + dlnaId + "}";
	}
}
