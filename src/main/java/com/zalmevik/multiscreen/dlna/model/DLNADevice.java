/*
 * Value model of one device found by the DLNA stack: its name, UDN, URI, type, model name, model
 * description and manufacturer. The constructor sets all of them once, and there are no setters.
 */
package com.zalmevik.multiscreen.dlna.model;

import com.zalmevik.multiscreen.dlna.enums.DLNADeviceType;

public class DLNADevice {
	private String name;
	private String udn;
	private String uri;
	private DLNADeviceType type;
	private String modelName;
	private String modelDescription;
	private String manufacturer;

	public DLNADevice(String name, String udn, String uri, DLNADeviceType type, String modelName,
			String modelDescription, String manufacturer) {
		this.name = name;
		this.udn = udn;
		this.uri = uri;
		this.type = type;
		this.modelName = modelName;
		this.modelDescription = modelDescription;
		this.manufacturer = manufacturer;
	}

	public String getName() {
		return name;
	}

	public String getUdn() {
		return udn;
	}

	public String getUri() {
		return uri;
	}

	public DLNADeviceType getType() {
		return type;
	}

	/**
	 * Builds a new instance with the same field values; the strings are immutable, so sharing them
	 * does not couple the two objects.
	 */
	public DLNADevice copy() {
		return new DLNADevice(name, udn, uri, type, modelName, modelDescription, manufacturer);
	}

	@Override
	public String toString() {
		// Leaves out the model description.
		return "DLNADevice{name=" + name + ", udn=" + udn + ", uri=" + uri + ", type=" + type + ", model="
				+ modelName + ", manufacturer=" + manufacturer + "}";
	}
}
