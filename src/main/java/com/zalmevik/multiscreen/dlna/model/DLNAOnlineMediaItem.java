/*
 * Describes an online resource to push by URI, with title, info and type text. Only the URI has a
 * setter here; the other fields start null.
 */
package com.zalmevik.multiscreen.dlna.model;

public class DLNAOnlineMediaItem {
	private String uri;
	private String title;
	private String info;
	private String type;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "DLNAOnlineMediaItem{uri=" + uri + ", title=" + title + ", type=" + type + "}";
	}
}
