package com.zalmevik.hitv.util;

import com.zalmevik.hitv.download.service.impl.DownloadThread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part threads of at most DOWNLOADTASKNUM tasks run at once (PARTS_PER_TASK threads each); more
 * wait in the queue. File deletes run on their own thread.
 */
public class DownloadThreadPool {
	public static final int DOWNLOADTASKNUM = 3;
	public static final int PARTS_PER_TASK = 3;
	private static final ExecutorService sDownloads = Executors.newFixedThreadPool(DOWNLOADTASKNUM * PARTS_PER_TASK);
	private static final ExecutorService sDeletes = Executors.newSingleThreadExecutor();
	/** Running part threads by task id. */
	private static final Map<Long, AtomicInteger> sRunning = new ConcurrentHashMap<Long, AtomicInteger>();

	public static void addTask(final DownloadThread thread) {
		sDownloads.execute(new Runnable() {
			@Override
			public void run() {
				long taskId = thread.getTaskId();
				synchronized (sRunning) {
					if (!sRunning.containsKey(taskId)) {
						sRunning.put(taskId, new AtomicInteger());
					}
					sRunning.get(taskId).incrementAndGet();
				}
				try {
					thread.run();
				} finally {
					synchronized (sRunning) {
						if (sRunning.get(taskId).decrementAndGet() == 0) {
							sRunning.remove(taskId);
						}
					}
				}
			}
		});
	}

	public static void addFileDeleteTask(FileDeleteThread thread) {
		sDeletes.execute(thread);
	}

	/** How many tasks have part threads running. */
	public static int getDownloadingNum() {
		return sRunning.size();
	}
}
