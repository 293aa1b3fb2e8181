/*
 * Describes a local file to push to a renderer: its path, its resolution text and its media type,
 * all fixed at construction.
 */
package com.zalmevik.multiscreen.dlna.model;

import com.zalmevik.multiscreen.dlna.enums.DLNAMediaType;

public class DLNALocalMediaItem {
	private String resolution;
	private String path;
	private DLNAMediaType type;

	public DLNALocalMediaItem(String resolution, String path, DLNAMediaType type) {
		this.resolution = resolution;
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public String getResolution() {
		return resolution;
	}

	@Override
	public String toString() {
		// The media type has no getter and can be read only through this string.
		return "DLNALocalMediaItem{path=" + path + ", resolution=" + resolution + ", type=" + type + "}";
	}
}
