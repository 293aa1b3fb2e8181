package com.zalmevik.hitv.download.bean.state;

/**
 * A task's state; its value is what the DOWNLOADSTATUS column stores.
 */
public abstract class DownloadState {
	private final int value;

	protected DownloadState(int value) {
		this.value = value;
	}

	public int getStateValue() {
		return value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + value + ")";
	}
}
