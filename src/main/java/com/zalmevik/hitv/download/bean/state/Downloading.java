/*
 * Active transfer state, value 0; part threads copy only while in it.
 */
package com.zalmevik.hitv.download.bean.state;

public class Downloading extends DownloadState {
	public Downloading() {
		super(0);
	}
}
