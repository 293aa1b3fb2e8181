/*
 * Finished state, value 6, set once every part is complete.
 */
package com.zalmevik.hitv.download.bean.state;

public class Finished extends DownloadState {
	public Finished() {
		super(6);
	}
}
