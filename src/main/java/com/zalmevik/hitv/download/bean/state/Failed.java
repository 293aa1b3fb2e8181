/*
 * Failed state, value 2, set when a part's transfer fails.
 */
package com.zalmevik.hitv.download.bean.state;

public class Failed extends DownloadState {
	public Failed() {
		super(2);
	}
}
