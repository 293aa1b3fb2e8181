/*
 * Ready state, value 3; new tasks start in it.
 */
package com.zalmevik.hitv.download.bean.state;

public class Ready extends DownloadState {
	public Ready() {
		super(3);
	}
}
