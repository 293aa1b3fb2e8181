package com.zalmevik.hitv.download.bean;

/**
 * One byte range of a task's file, fetched by one thread: begin, length and how much of it is done.
 */
public class Part {
	private final long begin;
	private final long length;
	private volatile long currentLength;
	private final long taskId;
	private final int no;

	public Part(long begin, long length, long currentLength, long taskId, int no) {
		this.begin = begin;
		this.length = length;
		this.currentLength = currentLength;
		this.taskId = taskId;
		this.no = no;
	}

	public long getBegin() {
		return begin;
	}

	public long getLength() {
		return length;
	}

	public long getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}

	public long getTaskId() {
		return taskId;
	}

	public boolean isFinished() {
		return currentLength >= length;
	}

	public String getPartName() {
		return taskId + ".part" + no;
	}
}
