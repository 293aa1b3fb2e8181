/*
 * Paused state, value 1, and the fallback for unknown stored values.
 */
package com.zalmevik.hitv.download.bean.state;

public class Pause extends DownloadState {
	public Pause() {
		super(1);
	}
}
