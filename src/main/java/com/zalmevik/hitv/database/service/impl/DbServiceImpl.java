/*
 * Keeps download tasks, their per-thread byte ranges and notification tasks in a SQLite database.
 * Every public method wraps its database work in a job for a one-thread executor, so all reads and
 * writes run one at a time, in submission order, on a single worker. Methods that return a value
 * submit a Callable and block on its Future, returning a fallback (0, -1, false, null or an empty
 * list) if the job throws. Void methods submit a Runnable and return at once. Each job gets the
 * one shared SQLiteDatabase from getWritableDatabase, which opens it lazily and raises a counter,
 * and finishes with close, which only lowers that counter. realCloseDatabase closes the open
 * handle and shuts the executor down, so it has to be the last call.
 */
package com.zalmevik.hitv.database.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalmevik.hitv.database.DatabaseHelper;
import com.zalmevik.hitv.database.service.DbService;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.remoteservice.bean.NotifyTask;
import com.zalmevik.hitv.util.CalculateDate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DbServiceImpl implements DbService {
	/**
	 * Log tag used by the Log.i calls and by print; printCheck logs under its own tag instead.
	 */
	private static final String TAG = "DbServiceTest";

	private static final String DB_LOCK = "DB_LOCK";

	/**
	 * Used only to build the helper in the constructor.
	 */
	private Context mContext = null;
	/**
	 * Source of the shared handle; only getWritableDatabase asks it for one.
	 */
	private DatabaseHelper mDatabaseHelper = null;
	/**
	 * The single handle shared by every job. It is created on first use and kept between calls,
	 * because close(SQLiteDatabase) never closes it; the close task queued by realCloseDatabase is
	 * what closes it.
	 */
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Creates the one-thread executor and the helper. No database is opened here; the first job to
	 * call getWritableDatabase opens it on the worker thread.
	 */
	public DbServiceImpl(Context context) {
		mContext = context;
		singleThreadPool = Executors.newFixedThreadPool(1);
		mDatabaseHelper = new DatabaseHelper(mContext);
	}

	/**
	 * Raised by getWritableDatabase and lowered by close. Nothing in this class reads it to decide
	 * anything, so its value has no effect on the handle.
	 */
	private volatile int openedConnections = 0;

	/**
	 * The argument is ignored and the shared handle stays open, so the next job reuses it without
	 * reopening.
	 */
	public void close(SQLiteDatabase database) {
		// 只减少计数，不真正关闭数据库
		openedConnections--;
	}

	/**
	 * Reads share the single writable handle; there is no separate read-only connection, so read
	 * jobs also go through the open, lock-wait and counting steps.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	/**
	 * Gets the shared handle in three steps: open it on first use, replace it if it reports
	 * closed, then wait until no lock is reported. The counter is raised only after these steps
	 * succeed, so a failure from the helper leaves the counter unchanged.
	 */
	public SQLiteDatabase getWritableDatabase() {
		if (mSQLiteDatabase == null) {
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		}
		// A handle that reports it is not open, for example after the close task from
		// realCloseDatabase has run, is dropped and a new one is taken from the helper.
		if (!mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase.close();
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		}
		// Polls every 10 ms until neither check reports a lock. An interrupt is only printed and
		// the loop keeps going, so interrupting the worker does not end the wait. Every job here
		// ends its own transaction in a finally block before returning.
		while (mSQLiteDatabase.isDbLockedByCurrentThread()
				|| mSQLiteDatabase.isDbLockedByOtherThreads()) {// 判断数据库是否被锁，如果被锁等待解锁之后进行下面的操作
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Incremented only once the handle is open and unlocked, which pairs with the close call
		// at the end of each job.
		openedConnections++;
		return mSQLiteDatabase;
	}

	/**
	 * One worker thread means jobs never overlap. A Runnable queued by a void method runs before
	 * any job submitted after it, so a blocking read issued next already sees that write.
	 */
	private ExecutorService singleThreadPool;

	/**
	 * Inserts one DownloadTask row with every field except TASKID, which the database assigns, and
	 * returns the new row id. The result is -1 if the insert fails and 0 if the job throws or the
	 * wait is interrupted. Unlike insertDownloadTaskAndDownloadingThreads, it neither writes the
	 * id back to the object nor creates DownloadingThread rows.
	 */
	@Override
	public long insertDownloadTask(final DownloadTask downloadTask) {
		printCheck("downloadTask:" + downloadTask.getTaskId());
		class MyThread implements Callable<Long> {
			@Override
			public Long call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("APPID", downloadTask.getAppId());
				values.put("APPNAME", downloadTask.getAppName());
				values.put("APPSIZE", downloadTask.getAppSize());
				values.put("APPVERSION",
						downloadTask.getAppVersion());
				values.put("APKVERSION",
						downloadTask.getApkVersion());
				values.put("APPPACKNAME",
						downloadTask.getAppPackName());
				values.put("APPICONURL",
						downloadTask.getAppIconUrl());
				values.put("ICONCACHEPATH",
						downloadTask.getIconCachePath());
				values.put("APPDOWNLOADURL",
						downloadTask.getAppDownloadUrl());
				values.put("DEVELOPER", downloadTask.getDeveloper());
				values.put("SAVEPATH", downloadTask.getSavePath());
				values.put("FILENAME", downloadTask.getFileName());
				// The state object is stored as its int value; the read methods pass that int
				// straight back to the DownloadTask constructor.
				values.put("DOWNLOADSTATUS", downloadTask.getState()
						.getStateValue());
				values.put("INSTALLSTATUS",
						downloadTask.getInstallStatus());
				values.put("THREADSIZE",
						downloadTask.getThreadSize());
				values.put("LOGINNAME", downloadTask.getLoginName());
				values.put("SUBSCRIBERID",
						downloadTask.getSubscriberId());
				values.put("DOWNLOADSIZE",
						downloadTask.getDownloadSize());
				values.put("CREATEDATE",
						downloadTask.getCreateDate());
				values.put("ENDDATE", downloadTask.getEndDate());
				values.put("DOWNLOADTYPE",
						downloadTask.getDownloadType());
				values.put("STORETYPE", downloadTask.getStoreType());
				values.put("ERRORCODE", downloadTask.getErrorCode());
				values.put("GENREINFO", downloadTask.getGenreInfo());
				values.put("SESSIONID", downloadTask.getSessionId());
				values.put("NETWORKFLAG",
						downloadTask.getNetworkFlag());
				// Booleans are stored as 1 or 0; the read methods treat any non-zero value as
				// true.
				values.put("ISPATCHTASK",
						downloadTask.isPatchTask() ? 1 : 0);
				values.put("PATCHURL", downloadTask.getPatchUrl());
				values.put("PATCHSAVEPATH",
						downloadTask.getPatchSavePath());
				values.put("PATCHFILENAME",
						downloadTask.getPatchFileName());
				values.put("PATCHFILESIZE",
						downloadTask.getPatchFileSize());
				values.put("PATCHMD5", downloadTask.getPatchMd5());
				values.put("SIGNMD5", downloadTask.getSignMd5());
				values.put("TARGETAPKPATCHVERSION",
						downloadTask.getTargetApkPatchVersion());
				values.put("ISAPPOINTMENTTASK",
						downloadTask.isAppointmentTask() ? 1 : 0);
				values.put("APPOINTMENTNUMS",
						downloadTask.getAppointmentNums());
				values.put("APPOINTMENTBEGINTIME",
						downloadTask.getAppointmentBeginTime());
				values.put("DESCRIPTION",
						downloadTask.getDescription());
				values.put("APPOINTMENTURL",
						downloadTask.getAppointmentUrl());
				values.put("EXTRAINFO",
						downloadTask.getExtraInfo());
				// TASKID as the null-column hack matters only when values is empty, which it never
				// is here.
				long returnValue = sqLiteDatabase.insert("DownloadTask",
						"TASKID", values);
				Log.i(TAG, "***insertDownloadTask returnValue:" + returnValue);
				close(sqLiteDatabase);
				return returnValue;
			}
		}

		// The caller blocks until the worker has run this job. Calling this method from inside
		// another job on the same executor would make the single worker wait on itself.
		Future<Long> future = singleThreadPool.submit(new MyThread());

		try {
			// An exception thrown in call reaches here wrapped in ExecutionException; it is
			// printed and the method falls through to return 0.
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Inserts the task row and one DownloadingThread row per thread in a single transaction, and
	 * fills the object's id and parts. Returns 0 on commit, 1 if any step inside the transaction
	 * throws (everything is rolled back), and -1 if the wait for the job fails.
	 */
	@Override
	public int insertDownloadTaskAndDownloadingThreads(
			final DownloadTask downloadTask) {
		printCheck("downloadTask:" + downloadTask.getTaskId());
		class MyThread implements Callable<Integer> {
			@Override
			public Integer call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				int result = 0;
				sqLiteDatabase.beginTransaction(); // 开始事务
				try {
					// 将下载任务插入数据库，并获得此下载任务中插入数据库后的ID
					ContentValues values = new ContentValues();
					values.put("APPID", downloadTask.getAppId());
					values.put("APPNAME", downloadTask.getAppName());
					values.put("APPSIZE", downloadTask.getAppSize());
					values.put("APPVERSION",
							downloadTask.getAppVersion());
					values.put("APKVERSION",
							downloadTask.getApkVersion());
					values.put("APPPACKNAME",
							downloadTask.getAppPackName());
					values.put("APPICONURL",
							downloadTask.getAppIconUrl());
					values.put("ICONCACHEPATH",
							downloadTask.getIconCachePath());
					values.put("APPDOWNLOADURL",
							downloadTask.getAppDownloadUrl());
					values.put("DEVELOPER",
							downloadTask.getDeveloper());
					values.put("SAVEPATH",
							downloadTask.getSavePath());
					values.put("FILENAME",
							downloadTask.getFileName());
					values.put("DOWNLOADSTATUS", downloadTask
							.getState().getStateValue());
					values.put("INSTALLSTATUS",
							downloadTask.getInstallStatus());
					values.put("THREADSIZE",
							downloadTask.getThreadSize());
					values.put("LOGINNAME",
							downloadTask.getLoginName());
					values.put("SUBSCRIBERID",
							downloadTask.getSubscriberId());
					values.put("DOWNLOADSIZE",
							downloadTask.getDownloadSize());
					values.put("CREATEDATE",
							downloadTask.getCreateDate());
					values.put("ENDDATE", downloadTask.getEndDate());
					values.put("DOWNLOADTYPE",
							downloadTask.getDownloadType());
					values.put("STORETYPE",
							downloadTask.getStoreType());
					values.put("ERRORCODE",
							downloadTask.getErrorCode());
					values.put("GENREINFO",
							downloadTask.getGenreInfo());
					values.put("SESSIONID",
							downloadTask.getSessionId());
					values.put("NETWORKFLAG",
							downloadTask.getNetworkFlag());
					values.put("ISPATCHTASK",
							downloadTask.isPatchTask() ? 1 : 0);
					values.put("PATCHURL",
							downloadTask.getPatchUrl());
					values.put("PATCHSAVEPATH",
							downloadTask.getPatchSavePath());
					values.put("PATCHFILENAME",
							downloadTask.getPatchFileName());
					values.put("PATCHFILESIZE",
							downloadTask.getPatchFileSize());
					values.put("PATCHMD5",
							downloadTask.getPatchMd5());
					values.put("SIGNMD5",
							downloadTask.getSignMd5());
					values.put("TARGETAPKPATCHVERSION",
							downloadTask.getTargetApkPatchVersion());
					values.put("ISAPPOINTMENTTASK",
							downloadTask.isAppointmentTask() ? 1 : 0);
					values.put("APPOINTMENTNUMS",
							downloadTask.getAppointmentNums());
					values.put("APPOINTMENTBEGINTIME",
							downloadTask.getAppointmentBeginTime());
					values.put("DESCRIPTION",
							downloadTask.getDescription());
					values.put("APPOINTMENTURL",
							downloadTask.getAppointmentUrl());
					values.put("EXTRAINFO",
							downloadTask.getExtraInfo());
					long downloadTaskId = sqLiteDatabase.insert("DownloadTask",
							"TASKID", values);
					print("***!!!insert DownloadTask successfully! downloadTaskId:"
							+ downloadTaskId);
					// Turning -1 into an exception sends control to the catch, which skips
					// setTransactionSuccessful, so endTransaction rolls back and the result is 1.
					if (downloadTaskId == -1) {
						throw new SQLException("DownloadTask insert error");
					}
					// The id is set on the object before the ranges are built so every Part gets
					// it. If a later insert fails, the rows roll back but the object keeps this id
					// and any parts already added.
					downloadTask.setTaskId(downloadTaskId);
					// 计算开启多个下载线程的开始和结束下载位置
					long blockSize = downloadTask.getAppSize()
							/ downloadTask.getThreadSize() + 1;
					// Worked example: appSize 1000 and threadSize 3 give blockSize 1000/3+1 = 334,
					// starts 0, 334 and 668, and lengths 334, 334 and 1000-668 = 332, which add up
					// to 1000. Because of the +1, blockSize is at least 1, so start positions
					// within a task are distinct. A threadSize of 0 throws ArithmeticException in
					// the division above, which ends in result 1.
					for (int threadId = 0; threadId < downloadTask
							.getThreadSize(); threadId++) {
						// threadId is promoted to long before the multiply, so the start position
						// cannot overflow as an int.
						long startPos = threadId * blockSize;
						long length = blockSize;
						// The last part takes whatever the earlier full blocks leave, so its
						// length is at most blockSize.
						if (threadId == downloadTask.getThreadSize() - 1) {
							length = downloadTask.getAppSize() - startPos;
						}
						// The thread number given to Part counts from 1, matching the numbering
						// getPartsByTaskId assigns when reading rows back.
						Part part = new Part(startPos, length, 0,
								downloadTaskId, threadId + 1);
						// The list is appended to, not cleared, so any parts the object already
						// held stay in front of the new ones.
						downloadTask.getParts().add(part);

						// 将当前下载线程的下载进度插入数据库
						sqLiteDatabase
								.execSQL(
										"insert into DownloadingThread(TASKID, STARTPOS, LENGTH, DOWNLOADSIZE) "
												+ "values(?,?,?,?)",
										new Object[] {
												downloadTaskId,
												startPos,
												length,
												0 });
					}
					print("***!!!insert downloadTask(ID:" + downloadTaskId
							+ ",name:" + downloadTask.getAppName()
							+ ")'s downloadingThreads into db succ!");
					// 设置事务成功完成
					sqLiteDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					// Any failure in the block ends here without the transaction being marked
					// successful, so the finally block rolls it back.
					result = 1;
					e.printStackTrace();
				} finally {
					// 结束事务
					sqLiteDatabase.endTransaction();
				}
				// Reached on both success and failure, because the catch above swallows the
				// exception.
				close(sqLiteDatabase);
				return result;
			}

		}
		Future<Integer> future = singleThreadPool.submit(new MyThread());

		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Changes only INSTALLSTATUS. Returns true when at least one row has this task id, and false
	 * for an unknown id or a failed job.
	 */
	@Override
	public boolean updateDownloadTaskInstallStaus(final long taskId,
			final int installStatus) {
		printCheck("downloadTask:" + taskId);
		class MyThread implements Callable<Boolean> {
			@Override
			public Boolean call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				ContentValues values = new ContentValues();
				// 改变此下载任务的安装状态
				values.put("INSTALLSTATUS", installStatus);
				// The id is a long appended as a decimal number, so no bind arguments are needed.
				int updateNum = sqLiteDatabase.update("DownloadTask", values,
						"TASKID" + "=" + taskId, null);
				boolean returnValue = updateNum > 0 ? true : false;
				close(sqLiteDatabase);
				return returnValue;
			}

		}

		Future<Boolean> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Always writes the status. errorCode is written only when the status is 2 and endDate only
	 * when it is 6; for any other status those two arguments are ignored.
	 */
	@Override
	public boolean updateDownloadStatus(final long taskId,
			final int downloadStatus, final Integer errorCode,
			final Long endDate) {
		printCheck("downloadTask:" + taskId);
		class MyThread implements Callable<Boolean> {
			@Override
			public Boolean call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				ContentValues values = new ContentValues();
				// 改变此下载任务的下载状态,如果是下载任务失败，则更新错误码
				values.put("DOWNLOADSTATUS", downloadStatus);
				if (downloadStatus == 2) {
					values.put("ERRORCODE", errorCode);
				}
				if (downloadStatus == 6) {
					values.put("ENDDATE", endDate);
				}
				int updateNum = sqLiteDatabase.update("DownloadTask", values,
						"TASKID" + "=" + taskId, null);
				boolean returnValue = updateNum > 0 ? true : false;
				close(sqLiteDatabase);
				return returnValue;
			}

		}
		Future<Boolean> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Overwrites every column of the row whose TASKID equals the object's id, inside a
	 * transaction. Returns true if a row matched; any exception rolls back and yields false.
	 */
	@Override
	public boolean updateAllDownloadStatus(final DownloadTask downloadTask) {
		printCheck("downloadTask:" + downloadTask.getTaskId());
		class MyThread implements Callable<Boolean> {
			@Override
			public Boolean call() throws Exception {
				try {
					SQLiteDatabase sqLiteDatabase = getWritableDatabase();
					sqLiteDatabase.beginTransaction();
					try {
					ContentValues values = new ContentValues();
					values.put("APPID", downloadTask.getAppId());
					values.put("APPNAME", downloadTask.getAppName());
					values.put("APPSIZE", downloadTask.getAppSize());
					values.put("APPVERSION",
							downloadTask.getAppVersion());
					values.put("APKVERSION",
							downloadTask.getApkVersion());
					values.put("APPPACKNAME",
							downloadTask.getAppPackName());
					values.put("APPICONURL",
							downloadTask.getAppIconUrl());
					values.put("ICONCACHEPATH",
							downloadTask.getIconCachePath());
					values.put("APPDOWNLOADURL",
							downloadTask.getAppDownloadUrl());
					values.put("DEVELOPER",
							downloadTask.getDeveloper());
					values.put("SAVEPATH",
							downloadTask.getSavePath());
					values.put("FILENAME",
							downloadTask.getFileName());
					values.put("DOWNLOADSTATUS", downloadTask
							.getState().getStateValue());
					values.put("INSTALLSTATUS",
							downloadTask.getInstallStatus());
					values.put("THREADSIZE",
							downloadTask.getThreadSize());
					values.put("LOGINNAME",
							downloadTask.getLoginName());
					values.put("SUBSCRIBERID",
							downloadTask.getSubscriberId());
					values.put("DOWNLOADSIZE",
							downloadTask.getDownloadSize());
					values.put("CREATEDATE",
							downloadTask.getCreateDate());
					values.put("ENDDATE", downloadTask.getEndDate());
					values.put("DOWNLOADTYPE",
							downloadTask.getDownloadType());
					values.put("STORETYPE",
							downloadTask.getStoreType());
					values.put("ERRORCODE",
							downloadTask.getErrorCode());
					values.put("GENREINFO",
							downloadTask.getGenreInfo());
					values.put("SESSIONID",
							downloadTask.getSessionId());
					values.put("NETWORKFLAG",
							downloadTask.getNetworkFlag());
					values.put("ISPATCHTASK",
							downloadTask.isPatchTask() ? 1 : 0);
					values.put("PATCHURL",
							downloadTask.getPatchUrl());
					values.put("PATCHSAVEPATH",
							downloadTask.getPatchSavePath());
					values.put("PATCHFILENAME",
							downloadTask.getPatchFileName());
					values.put("PATCHFILESIZE",
							downloadTask.getPatchFileSize());
					values.put("PATCHMD5",
							downloadTask.getPatchMd5());
					values.put("SIGNMD5",
							downloadTask.getSignMd5());
					values.put("TARGETAPKPATCHVERSION",
							downloadTask.getTargetApkPatchVersion());
					values.put("ISAPPOINTMENTTASK",
							downloadTask.isAppointmentTask() ? 1 : 0);
					values.put("APPOINTMENTNUMS",
							downloadTask.getAppointmentNums());
					values.put("APPOINTMENTBEGINTIME",
							downloadTask.getAppointmentBeginTime());
					values.put("DESCRIPTION",
							downloadTask.getDescription());
					values.put("APPOINTMENTURL",
							downloadTask.getAppointmentUrl());
					values.put("EXTRAINFO",
							downloadTask.getExtraInfo());
					int updateNum = sqLiteDatabase.update("DownloadTask", values,
							"TASKID" + "=" + downloadTask.getTaskId(), null);
					boolean returnValue = updateNum > 0 ? true : false;
					Log.i(TAG, "***updateDownloadStatus exec result:");
					sqLiteDatabase.setTransactionSuccessful();
					// Lowering the counter before endTransaction is harmless, since close leaves
					// the handle open; the finally block still ends the transaction after the
					// return value has been computed.
					close(sqLiteDatabase);
					return returnValue;
					} finally {
						sqLiteDatabase.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		}

		Future<Boolean> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Asynchronous: moves every task with status 0 to status 1 in one statement and returns before
	 * it runs. An exception in the job is kept in the discarded Future and never reported.
	 */
	@Override
	public void updateDownloadingToPause() {
		printCheck("downloadTask:");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				sqLiteDatabase.execSQL(
						"update DownloadTask set DOWNLOADSTATUS=1 where DOWNLOADSTATUS=0",
						new Object[] {});
				close(sqLiteDatabase);
			}
		};
		singleThreadPool.submit(runnable);
	}

	/**
	 * Asynchronous: moves every task with status 2 to status 1 and resets its error code to 0 in
	 * one statement; failures are not reported.
	 */
	@Override
	public void updateFailTaskToPause() {
		printCheck("downloadTask:");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				sqLiteDatabase
						.execSQL(
								"update DownloadTask set DOWNLOADSTATUS=1, ERRORCODE=0 where DOWNLOADSTATUS=2",
								new Object[] {});
				close(sqLiteDatabase);
			}
		};
		singleThreadPool.submit(runnable);
	}

	/**
	 * Changes only APKVERSION. Returns true when a row with this id exists and false for an
	 * unknown id or a failed job.
	 */
	@Override
	public boolean updateDownloadTaskApkVersion(final long taskId,
			final String apkVersion) {
		printCheck("downloadTask:" + taskId);
		class MyThread implements Callable<Boolean> {
			@Override
			public Boolean call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();

				ContentValues values = new ContentValues();

				values.put("APKVERSION", apkVersion);
				int updateNum = sqLiteDatabase.update("DownloadTask", values,
						"TASKID" + "=" + taskId, null);
				boolean returnValue = updateNum > 0 ? true : false;
				close(sqLiteDatabase);
				return returnValue;
			}

		}
		Future<Boolean> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Changes only SAVEPATH, with the same true or false result as the other single-column
	 * updates.
	 */
	@Override
	public boolean updateDownloadTaskSavePath(final long taskId,
			final String savePath) {
		printCheck("downloadTask:" + taskId);
		class MyThread implements Callable<Boolean> {
			@Override
			public Boolean call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("SAVEPATH", savePath);
				int updateNum = sqLiteDatabase.update("DownloadTask", values,
						"TASKID" + "=" + taskId, null);
				boolean returnValue = updateNum > 0 ? true : false;
				close(sqLiteDatabase);
				return returnValue;
			}

		}
		Future<Boolean> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Asynchronous: removes the task's progress rows and the task row in one transaction, so both
	 * deletes commit or neither does. Failures stay in the discarded Future.
	 */
	@Override
	public void deleteDownloadingThreadAndDownloadTask(final long taskId) {
		printCheck("downloadTask:" + taskId);
		Runnable runnable = new Runnable() {
					@Override
					public void run() {
						SQLiteDatabase sqLiteDatabase = getWritableDatabase();
						sqLiteDatabase
								.beginTransaction();
						try{
						sqLiteDatabase
								.execSQL(
										"delete from DownloadingThread where TASKID=?",
										new Object[] { taskId });
						sqLiteDatabase
						.execSQL(
								"delete from DownloadTask where TASKID=?",
								new Object[] { taskId });
						// Marked successful only after both deletes have run; an exception in
						// either one leaves it unmarked and rolls back both.
						sqLiteDatabase.setTransactionSuccessful();
						} finally {
							sqLiteDatabase.endTransaction();
						}
						close(sqLiteDatabase);
					}
				};
		singleThreadPool.submit(runnable);
	}

	/**
	 * Deletes only the DownloadTask row and leaves its DownloadingThread rows in place. Returns
	 * the number of rows deleted; 0 means either no match or a failed job.
	 */
	@Override
	public int deleteDownloadTask(final long taskId) {
		printCheck("downloadTask:" + taskId);
		class MyThread implements Callable<Integer> {
			@Override
			public Integer call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				int returnValue = sqLiteDatabase.delete("DownloadTask",
						"TASKID" + "=" + taskId, null);

				close(sqLiteDatabase);
				return returnValue;
			}

		}
		Future<Integer> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * A null where clause deletes every DownloadTask row; the count is returned, and
	 * DownloadingThread rows are left in place.
	 */
	@Override
	public int deleteDownloadTask() {
		printCheck("downloadTask:");
		class MyThread implements Callable<Integer> {
			@Override
			public Integer call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				int returnValue = sqLiteDatabase.delete("DownloadTask", null,
						null);
				close(sqLiteDatabase);
				return returnValue;
			}

		}
		Future<Integer> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Asynchronous: in one transaction, sets the task to status 6, clears its error code, records
	 * the end time and drops its progress rows. After it runs, getPartsByTaskId returns an empty
	 * list for the task, and the two getFinished lookups can match it.
	 */
	@Override
	public void finishDownloadDbProcess(final long taskId) {
		printCheck("downloadTask:" + taskId);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				sqLiteDatabase.beginTransaction(); // 开始事务
				try {
					ContentValues values = new ContentValues();
					// 改变下载完成后的状态值("6"),清空错误码字段，记录下载结束时间
					values.put("DOWNLOADSTATUS", 6);
					values.put("ERRORCODE", "");
					// Taken when the job runs on the worker, not when this method is called, so
					// the time can lag if the queue is long.
					values.put("ENDDATE", CalculateDate.today()
							.getTime());
					sqLiteDatabase.update("DownloadTask", values,
							"TASKID" + "=" + taskId, null);

					// 删除该下载任务的下载进度表记录
					sqLiteDatabase
							.execSQL(
									"delete from DownloadingThread where TASKID=?",
									new Object[] { taskId });
					// 设置事务成功完成
					sqLiteDatabase.setTransactionSuccessful();
				} finally {
					// 结束事务
					sqLiteDatabase.endTransaction();
				}
				close(sqLiteDatabase);
			}
		};
		singleThreadPool.submit(runnable);
	}

	/**
	 * Looks up a task by package name, APK version and status 6. Returns null when nothing matches
	 * or the job fails.
	 */
	@Override
	public DownloadTask getFinishedDownloadTaskByPackNameAndApkVersion(
			final String packageName, final String apkVer) {
		printCheck("downloadTask:" + packageName);
		class MyThread implements Callable<DownloadTask> {
			@Override
			public DownloadTask call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getReadableDatabase();
				Cursor cursor = sqLiteDatabase
						.rawQuery(
								"select * from DownloadTask where APPPACKNAME=? AND APKVERSION=? AND DOWNLOADSTATUS=?",
								new String[] {
										packageName,
										apkVer,
										String.valueOf(6) });

				DownloadTask downloadTask = null;
				// If several rows match, only the first row of the result is used; the query has
				// no ORDER BY, so which row that is depends on SQLite.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					long taskId = cursor.getLong(cursor
							.getColumnIndex("TASKID"));
					long appId = cursor.getLong(cursor
							.getColumnIndex("APPID"));
					String appName = cursor.getString(cursor
							.getColumnIndex("APPNAME"));
					long appSize = cursor.getLong(cursor
							.getColumnIndex("APPSIZE"));
					String appVersion = cursor.getString(cursor
							.getColumnIndex("APPVERSION"));
					String apkVersion = cursor.getString(cursor
							.getColumnIndex("APKVERSION"));
					String dbAppPackName = cursor.getString(cursor
							.getColumnIndex("APPPACKNAME"));
					String appIconUrl = cursor.getString(cursor
							.getColumnIndex("APPICONURL"));
					String iconCachePath = cursor.getString(cursor
							.getColumnIndex("ICONCACHEPATH"));
					String appDownloadUrl = cursor.getString(cursor
							.getColumnIndex("APPDOWNLOADURL"));
					String developer = cursor.getString(cursor
							.getColumnIndex("DEVELOPER"));
					String savePath = cursor.getString(cursor
							.getColumnIndex("SAVEPATH"));
					String fileName = cursor.getString(cursor
							.getColumnIndex("FILENAME"));
					int downloadStatus = cursor.getInt(cursor
							.getColumnIndex("DOWNLOADSTATUS"));
					int installStatus = cursor.getInt(cursor
							.getColumnIndex("INSTALLSTATUS"));
					int threadSize = cursor.getInt(cursor
							.getColumnIndex("THREADSIZE"));
					String loginName = cursor.getString(cursor
							.getColumnIndex("LOGINNAME"));
					// Boxed from a primitive getLong, so this Long is never null; endDate and
					// errorCode below work the same way.
					Long subscriberId = cursor.getLong(cursor
							.getColumnIndex("SUBSCRIBERID"));
					long downloadSize = cursor.getLong(cursor
							.getColumnIndex("DOWNLOADSIZE"));
					long createDate = cursor.getLong(cursor
							.getColumnIndex("CREATEDATE"));
					Long endDate = cursor.getLong(cursor
							.getColumnIndex("ENDDATE"));
					int downloadType = cursor.getInt(cursor
							.getColumnIndex("DOWNLOADTYPE"));
					int storeType = cursor.getInt(cursor
							.getColumnIndex("STORETYPE"));
					Integer errorCode = cursor.getInt(cursor
							.getColumnIndex("ERRORCODE"));
					String genreInfo = cursor.getString(cursor
							.getColumnIndex("GENREINFO"));
					String sessionId = cursor.getString(cursor
							.getColumnIndex("SESSIONID"));
					int networkFlag = cursor.getInt(cursor
							.getColumnIndex("NETWORKFLAG"));
					// Any non-zero stored value reads as true, matching the 1 or 0 written by the
					// insert and update methods.
					boolean isPatchTask = cursor.getInt(cursor
							.getColumnIndex("ISPATCHTASK")) == 0 ? false
							: true;
					String patchUrl = cursor.getString(cursor
							.getColumnIndex("PATCHURL"));
					String patchSavePath = cursor.getString(cursor
							.getColumnIndex("PATCHSAVEPATH"));
					String patchFileName = cursor.getString(cursor
							.getColumnIndex("PATCHFILENAME"));
					long patchFileSize = cursor.getLong(cursor
							.getColumnIndex("PATCHFILESIZE"));
					String patchMd5 = cursor.getString(cursor
							.getColumnIndex("PATCHMD5"));
					String signMd5 = cursor.getString(cursor
							.getColumnIndex("SIGNMD5"));
					int targetApkPatchVersion = cursor.getInt(cursor
							.getColumnIndex("TARGETAPKPATCHVERSION"));
					boolean isAppointmentTask = cursor
							.getInt(cursor
									.getColumnIndex("ISAPPOINTMENTTASK")) == 0 ? false
							: true;
					long appointmentNums = cursor.getLong(cursor
							.getColumnIndex("APPOINTMENTNUMS"));
					long appointmentBeginTime = cursor
							.getLong(cursor
									.getColumnIndex("APPOINTMENTBEGINTIME"));
					String description = cursor.getString(cursor
							.getColumnIndex("DESCRIPTION"));
					String appointmentUrl = cursor.getString(cursor
							.getColumnIndex("APPOINTMENTURL"));
					String extraInfo = cursor.getString(cursor
							.getColumnIndex("EXTRAINFO"));

					// The constructor takes downloadType and storeType before createDate and
					// endDate, which is a different order from the reads above; keep these
					// positions in step with the DownloadTask constructor.
					downloadTask = new DownloadTask(taskId, appId, appName,
							appSize, appVersion, apkVersion, dbAppPackName,
							appIconUrl, iconCachePath, appDownloadUrl,
							developer, savePath, fileName, downloadStatus,
							installStatus, threadSize, loginName, subscriberId,
							downloadSize, downloadType, storeType, createDate,
							endDate, errorCode, genreInfo, sessionId,
							networkFlag, isPatchTask, patchUrl, patchSavePath,
							patchFileName, patchFileSize, patchMd5, signMd5,
							targetApkPatchVersion, isAppointmentTask,
							appointmentNums, appointmentBeginTime,
							description, appointmentUrl, extraInfo);
				}

				// The cursor is closed before the counter is lowered, on both the found and
				// not-found paths.
				cursor.close();
				close(sqLiteDatabase);
				return downloadTask;
			}

		}

		Future<DownloadTask> future = singleThreadPool.submit(new MyThread());

		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The id arrives as text and is passed as a bound argument. Returns the matching row as a
	 * DownloadTask, or null when none matches or the job fails.
	 */
	@Override
	public DownloadTask getDownloadTaskByTaskId(final String taskIdValue) {
		printCheck("downloadTask:" + taskIdValue);
		class MyThread implements Callable<DownloadTask> {
			@Override
			public DownloadTask call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getReadableDatabase();
				Cursor cursor = sqLiteDatabase.rawQuery(
						"select * from DownloadTask where TASKID=?",
						new String[] { taskIdValue });
				DownloadTask downloadTask = null;
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					long taskId = cursor.getLong(cursor
							.getColumnIndex("TASKID"));
					long appId = cursor.getLong(cursor
							.getColumnIndex("APPID"));
					String appName = cursor.getString(cursor
							.getColumnIndex("APPNAME"));
					long appSize = cursor.getLong(cursor
							.getColumnIndex("APPSIZE"));
					String appVersion = cursor.getString(cursor
							.getColumnIndex("APPVERSION"));
					String apkVersion = cursor.getString(cursor
							.getColumnIndex("APKVERSION"));
					String appPackName = cursor.getString(cursor
							.getColumnIndex("APPPACKNAME"));
					String appIconUrl = cursor.getString(cursor
							.getColumnIndex("APPICONURL"));
					String iconCachePath = cursor.getString(cursor
							.getColumnIndex("ICONCACHEPATH"));
					String appDownloadUrl = cursor.getString(cursor
							.getColumnIndex("APPDOWNLOADURL"));
					String developer = cursor.getString(cursor
							.getColumnIndex("DEVELOPER"));
					String savePath = cursor.getString(cursor
							.getColumnIndex("SAVEPATH"));
					String fileName = cursor.getString(cursor
							.getColumnIndex("FILENAME"));
					int downloadStatus = cursor.getInt(cursor
							.getColumnIndex("DOWNLOADSTATUS"));
					int installStatus = cursor.getInt(cursor
							.getColumnIndex("INSTALLSTATUS"));
					int threadSize = cursor.getInt(cursor
							.getColumnIndex("THREADSIZE"));
					String loginName = cursor.getString(cursor
							.getColumnIndex("LOGINNAME"));
					Long subscriberId = cursor.getLong(cursor
							.getColumnIndex("SUBSCRIBERID"));
					long downloadSize = cursor.getLong(cursor
							.getColumnIndex("DOWNLOADSIZE"));
					long createDate = cursor.getLong(cursor
							.getColumnIndex("CREATEDATE"));
					Long endDate = cursor.getLong(cursor
							.getColumnIndex("ENDDATE"));
					int downloadType = cursor.getInt(cursor
							.getColumnIndex("DOWNLOADTYPE"));
					int storeType = cursor.getInt(cursor
							.getColumnIndex("STORETYPE"));
					Integer errorCode = cursor.getInt(cursor
							.getColumnIndex("ERRORCODE"));
					String genreInfo = cursor.getString(cursor
							.getColumnIndex("GENREINFO"));
					String sessionId = cursor.getString(cursor
							.getColumnIndex("SESSIONID"));
					int networkFlag = cursor.getInt(cursor
							.getColumnIndex("NETWORKFLAG"));
					boolean isPatchTask = cursor.getInt(cursor
							.getColumnIndex("ISPATCHTASK")) == 0 ? false
							: true;
					String patchUrl = cursor.getString(cursor
							.getColumnIndex("PATCHURL"));
					String patchSavePath = cursor.getString(cursor
							.getColumnIndex("PATCHSAVEPATH"));
					String patchFileName = cursor.getString(cursor
							.getColumnIndex("PATCHFILENAME"));
					long patchFileSize = cursor.getLong(cursor
							.getColumnIndex("PATCHFILESIZE"));
					String patchMd5 = cursor.getString(cursor
							.getColumnIndex("PATCHMD5"));
					String signMd5 = cursor.getString(cursor
							.getColumnIndex("SIGNMD5"));
					int targetApkPatchVersion = cursor.getInt(cursor
							.getColumnIndex("TARGETAPKPATCHVERSION"));
					boolean isAppointmentTask = cursor
							.getInt(cursor
									.getColumnIndex("ISAPPOINTMENTTASK")) == 0 ? false
							: true;
					long appointmentNums = cursor.getLong(cursor
							.getColumnIndex("APPOINTMENTNUMS"));
					long appointmentBeginTime = cursor
							.getLong(cursor
									.getColumnIndex("APPOINTMENTBEGINTIME"));
					String description = cursor.getString(cursor
							.getColumnIndex("DESCRIPTION"));
					String appointmentUrl = cursor.getString(cursor
							.getColumnIndex("APPOINTMENTURL"));
					String extraInfo = cursor.getString(cursor
							.getColumnIndex("EXTRAINFO"));

					downloadTask = new DownloadTask(taskId, appId, appName,
							appSize, appVersion, apkVersion, appPackName,
							appIconUrl, iconCachePath, appDownloadUrl,
							developer, savePath, fileName, downloadStatus,
							installStatus, threadSize, loginName, subscriberId,
							downloadSize, downloadType, storeType, createDate,
							endDate, errorCode, genreInfo, sessionId,
							networkFlag, isPatchTask, patchUrl, patchSavePath,
							patchFileName, patchFileSize, patchMd5, signMd5,
							targetApkPatchVersion, isAppointmentTask,
							appointmentNums, appointmentBeginTime,
							description, appointmentUrl,extraInfo);
				}

				cursor.close();
				close(sqLiteDatabase);
				return downloadTask;
			}

		}
		Future<DownloadTask> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds one DownloadTask per row of the table, in the order the query returns them. Returns
	 * an empty list both for an empty table and for a failed job, so the two cannot be told apart.
	 */
	@Override
	public List<DownloadTask> getDownloadTasks() {
		printCheck("downloadTask:");
		class MyThread implements Callable<List<DownloadTask>> {
			@Override
			public List<DownloadTask> call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getReadableDatabase();
				Cursor cursor = sqLiteDatabase.rawQuery(
						"select * from DownloadTask", null);

				List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
				if (cursor != null && cursor.getCount() > 0) {
					// The cursor starts before the first row, so moveToNext visits each row
					// exactly once.
					while (cursor.moveToNext()) {
						long taskId = cursor.getLong(cursor
								.getColumnIndex("TASKID"));
						long appId = cursor.getLong(cursor
								.getColumnIndex("APPID"));
						String appName = cursor.getString(cursor
								.getColumnIndex("APPNAME"));
						long appSize = cursor.getLong(cursor
								.getColumnIndex("APPSIZE"));
						String appVersion = cursor.getString(cursor
								.getColumnIndex("APPVERSION"));
						String apkVersion = cursor.getString(cursor
								.getColumnIndex("APKVERSION"));
						String appPackName = cursor.getString(cursor
								.getColumnIndex("APPPACKNAME"));
						String appIconUrl = cursor.getString(cursor
								.getColumnIndex("APPICONURL"));
						String iconCachePath = cursor.getString(cursor
								.getColumnIndex("ICONCACHEPATH"));
						String appDownloadUrl = cursor.getString(cursor
								.getColumnIndex("APPDOWNLOADURL"));
						String developer = cursor.getString(cursor
								.getColumnIndex("DEVELOPER"));
						String savePath = cursor.getString(cursor
								.getColumnIndex("SAVEPATH"));
						String fileName = cursor.getString(cursor
								.getColumnIndex("FILENAME"));
						int downloadStatus = cursor.getInt(cursor
								.getColumnIndex("DOWNLOADSTATUS"));
						int installStatus = cursor.getInt(cursor
								.getColumnIndex("INSTALLSTATUS"));
						int threadSize = cursor.getInt(cursor
								.getColumnIndex("THREADSIZE"));
						String loginName = cursor.getString(cursor
								.getColumnIndex("LOGINNAME"));
						Long subscriberId = cursor.getLong(cursor
								.getColumnIndex("SUBSCRIBERID"));
						long downloadSize = cursor.getLong(cursor
								.getColumnIndex("DOWNLOADSIZE"));
						long createDate = cursor.getLong(cursor
								.getColumnIndex("CREATEDATE"));
						Long endDate = cursor.getLong(cursor
								.getColumnIndex("ENDDATE"));
						int downloadType = cursor.getInt(cursor
								.getColumnIndex("DOWNLOADTYPE"));
						int storeType = cursor.getInt(cursor
								.getColumnIndex("STORETYPE"));
						Integer errorCode = cursor.getInt(cursor
								.getColumnIndex("ERRORCODE"));
						String genreInfo = cursor.getString(cursor
								.getColumnIndex("GENREINFO"));
						String sessionId = cursor.getString(cursor
								.getColumnIndex("SESSIONID"));
						int networkFlag = cursor.getInt(cursor
								.getColumnIndex("NETWORKFLAG"));
						boolean isPatchTask = cursor.getInt(cursor
								.getColumnIndex("ISPATCHTASK")) == 0 ? false
								: true;
						String patchUrl = cursor.getString(cursor
								.getColumnIndex("PATCHURL"));
						String patchSavePath = cursor.getString(cursor
								.getColumnIndex("PATCHSAVEPATH"));
						String patchFileName = cursor.getString(cursor
								.getColumnIndex("PATCHFILENAME"));
						long patchFileSize = cursor.getLong(cursor
								.getColumnIndex("PATCHFILESIZE"));
						String patchMd5 = cursor.getString(cursor
								.getColumnIndex("PATCHMD5"));
						String signMd5 = cursor.getString(cursor
								.getColumnIndex("SIGNMD5"));
						int targetApkPatchVersion = cursor
								.getInt(cursor
										.getColumnIndex("TARGETAPKPATCHVERSION"));
						boolean isAppointmentTask = cursor
								.getInt(cursor
										.getColumnIndex("ISAPPOINTMENTTASK")) == 0 ? false
								: true;
						long appointmentNums = cursor.getLong(cursor
								.getColumnIndex("APPOINTMENTNUMS"));
						long appointmentBeginTime = cursor
								.getLong(cursor
										.getColumnIndex("APPOINTMENTBEGINTIME"));
						String description = cursor.getString(cursor
								.getColumnIndex("DESCRIPTION"));
						String appointmentUrl = cursor.getString(cursor
								.getColumnIndex("APPOINTMENTURL"));
						String extraInfo = cursor.getString(cursor
								.getColumnIndex("EXTRAINFO"));

						DownloadTask downloadTask = new DownloadTask(taskId,
								appId, appName, appSize, appVersion,
								apkVersion, appPackName, appIconUrl,
								iconCachePath, appDownloadUrl, developer,
								savePath, fileName, downloadStatus,
								installStatus, threadSize, loginName,
								subscriberId, downloadSize, downloadType,
								storeType, createDate, endDate, errorCode,
								genreInfo, sessionId, networkFlag, isPatchTask,
								patchUrl, patchSavePath, patchFileName,
								patchFileSize, patchMd5, signMd5,
								targetApkPatchVersion, isAppointmentTask,
								appointmentNums, appointmentBeginTime,
								description, appointmentUrl, extraInfo);
						downloadTaskList.add(downloadTask);
					}
				}
				cursor.close();
				close(sqLiteDatabase);
				return downloadTaskList;
			}

		}
		Future<List<DownloadTask>> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<DownloadTask>();
	}

	/**
	 * Same lookup as the APK-version variant, but matches APPVERSION instead of APKVERSION; it
	 * also returns the first match or null.
	 */
	@Override
	public DownloadTask getFinishedDownloadTaskByPackNameAndAppVersion(
			final String packageName, final String tempAppVersion) {
		printCheck("downloadTask:" + packageName);
		class MyThread implements Callable<DownloadTask> {
			@Override
			public DownloadTask call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getReadableDatabase();
				Cursor cursor = sqLiteDatabase
						.rawQuery(
								"select * from DownloadTask where APPPACKNAME=? AND APPVERSION=? AND DOWNLOADSTATUS=?",
								new String[] {
										packageName,
										tempAppVersion,
										String.valueOf(6) });

				DownloadTask downloadTask = null;
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					long taskId = cursor.getLong(cursor
							.getColumnIndex("TASKID"));
					long appId = cursor.getLong(cursor
							.getColumnIndex("APPID"));
					String appName = cursor.getString(cursor
							.getColumnIndex("APPNAME"));
					long appSize = cursor.getLong(cursor
							.getColumnIndex("APPSIZE"));
					String dbAppVersion = cursor.getString(cursor
							.getColumnIndex("APPVERSION"));
					String apkVersion = cursor.getString(cursor
							.getColumnIndex("APKVERSION"));
					String dbAppPackName = cursor.getString(cursor
							.getColumnIndex("APPPACKNAME"));
					String appIconUrl = cursor.getString(cursor
							.getColumnIndex("APPICONURL"));
					String iconCachePath = cursor.getString(cursor
							.getColumnIndex("ICONCACHEPATH"));
					String appDownloadUrl = cursor.getString(cursor
							.getColumnIndex("APPDOWNLOADURL"));
					String developer = cursor.getString(cursor
							.getColumnIndex("DEVELOPER"));
					String savePath = cursor.getString(cursor
							.getColumnIndex("SAVEPATH"));
					String fileName = cursor.getString(cursor
							.getColumnIndex("FILENAME"));
					int downloadStatus = cursor.getInt(cursor
							.getColumnIndex("DOWNLOADSTATUS"));
					int installStatus = cursor.getInt(cursor
							.getColumnIndex("INSTALLSTATUS"));
					int threadSize = cursor.getInt(cursor
							.getColumnIndex("THREADSIZE"));
					String loginName = cursor.getString(cursor
							.getColumnIndex("LOGINNAME"));
					Long subscriberId = cursor.getLong(cursor
							.getColumnIndex("SUBSCRIBERID"));
					long downloadSize = cursor.getLong(cursor
							.getColumnIndex("DOWNLOADSIZE"));
					long createDate = cursor.getLong(cursor
							.getColumnIndex("CREATEDATE"));
					Long endDate = cursor.getLong(cursor
							.getColumnIndex("ENDDATE"));
					int downloadType = cursor.getInt(cursor
							.getColumnIndex("DOWNLOADTYPE"));
					int storeType = cursor.getInt(cursor
							.getColumnIndex("STORETYPE"));
					Integer errorCode = cursor.getInt(cursor
							.getColumnIndex("ERRORCODE"));
					String genreInfo = cursor.getString(cursor
							.getColumnIndex("GENREINFO"));
					String sessionId = cursor.getString(cursor
							.getColumnIndex("SESSIONID"));
					int networkFlag = cursor.getInt(cursor
							.getColumnIndex("NETWORKFLAG"));
					boolean isPatchTask = cursor.getInt(cursor
							.getColumnIndex("ISPATCHTASK")) == 0 ? false
							: true;
					String patchUrl = cursor.getString(cursor
							.getColumnIndex("PATCHURL"));
					String patchSavePath = cursor.getString(cursor
							.getColumnIndex("PATCHSAVEPATH"));
					String patchFileName = cursor.getString(cursor
							.getColumnIndex("PATCHFILENAME"));
					long patchFileSize = cursor.getLong(cursor
							.getColumnIndex("PATCHFILESIZE"));
					String patchMd5 = cursor.getString(cursor
							.getColumnIndex("PATCHMD5"));
					String signMd5 = cursor.getString(cursor
							.getColumnIndex("SIGNMD5"));
					int targetApkPatchVersion = cursor.getInt(cursor
							.getColumnIndex("TARGETAPKPATCHVERSION"));
					boolean isAppointmentTask = cursor
							.getInt(cursor
									.getColumnIndex("ISAPPOINTMENTTASK")) == 0 ? false
							: true;
					long appointmentNums = cursor.getLong(cursor
							.getColumnIndex("APPOINTMENTNUMS"));
					long appointmentBeginTime = cursor
							.getLong(cursor
									.getColumnIndex("APPOINTMENTBEGINTIME"));
					String description = cursor.getString(cursor
							.getColumnIndex("DESCRIPTION"));
					String appointmentUrl = cursor.getString(cursor
							.getColumnIndex("APPOINTMENTURL"));
					String extraInfo = cursor.getString(cursor
							.getColumnIndex("EXTRAINFO"));

					downloadTask = new DownloadTask(taskId, appId, appName,
							appSize, dbAppVersion, apkVersion, dbAppPackName,
							appIconUrl, iconCachePath, appDownloadUrl,
							developer, savePath, fileName, downloadStatus,
							installStatus, threadSize, loginName, subscriberId,
							downloadSize, downloadType, storeType, createDate,
							endDate, errorCode, genreInfo, sessionId,
							networkFlag, isPatchTask, patchUrl, patchSavePath,
							patchFileName, patchFileSize, patchMd5, signMd5,
							targetApkPatchVersion, isAppointmentTask,
							appointmentNums, appointmentBeginTime,
							description, appointmentUrl, extraInfo);
				}

				cursor.close();
				close(sqLiteDatabase);
				return downloadTask;
			}

		}
		Future<DownloadTask> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Queues the close of the shared handle behind work that is already queued and stops the pool,
	 * so that work finishes before the handle is closed. Anything submitted afterwards is rejected.
	 */
	@Override
	public void realCloseDatabase() {
		Runnable closeTask = new Runnable() {
			@Override
			public void run() {
				// Null when no job has ever opened the handle, in which case there is nothing to
				// close.
				if (mSQLiteDatabase != null) {
					try {
						mSQLiteDatabase.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The isShutdown check turns a repeated call into a no-op instead of a rejected submit.
		if (singleThreadPool != null && !singleThreadPool.isShutdown()) {
			singleThreadPool.submit(closeTask);
			singleThreadPool.shutdown();
		}
	}

	/**
	 * Writes one DownloadingThread row per Part held by the object, all with the object's current
	 * task id, in one transaction. Returns true once committed, including when the list is empty.
	 * If any insert throws, the finally block rolls back, the exception leaves call, and the
	 * result is false.
	 */
	@Override
	public boolean insertDownloadingThread(final DownloadTask downloadTask) {
		printCheck("downloadTask:" + downloadTask.getTaskId());
		class MyThread implements Callable<Boolean> {
			@Override
			public Boolean call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				sqLiteDatabase.beginTransaction(); // 开始事务

				try {
					// 将每个当前下载位置插入数据库
					for (Part part : downloadTask.getParts()) {
						sqLiteDatabase
								.execSQL(
										"insert into DownloadingThread(TASKID, STARTPOS, LENGTH, DOWNLOADSIZE) "
												+ "values(?,?,?,?)",
										new Object[] {
												downloadTask.getTaskId(),
												part.getBegin(),
												part.getLength(),
												part.getCurrentLength() });
					}
					// 设置事务成功完成
					sqLiteDatabase.setTransactionSuccessful();
				} finally {
					// 结束事务
					sqLiteDatabase.endTransaction();
				}
				close(sqLiteDatabase);
				return true;
			}

		}

		Future<Boolean> future = singleThreadPool.submit(new MyThread());

		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Updates the downloaded size of the row whose THREADID matches. Returns true if a row matched
	 * and false otherwise or on failure.
	 */
	@Override
	public boolean updateDownloadingThreadSize(final long threadId,
			final long downloadSize) {
		printCheck("downloadTask:" + downloadSize);
		class MyThread implements Callable<Boolean> {
			@Override
			public Boolean call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("DOWNLOADSIZE", downloadSize);
				int updateNum = sqLiteDatabase.update("DownloadingThread",
						values, "THREADID" + "=" + threadId,
						null);
				boolean returnValue = updateNum > 0 ? true : false;
				close(sqLiteDatabase);
				return returnValue;
			}

		}
		Future<Boolean> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Asynchronous overload that finds the row by task id and start position. This works because
	 * start positions within a task are distinct, as the blockSize of at least 1 guarantees for
	 * rows made by insertDownloadTaskAndDownloadingThreads.
	 */
	@Override
	public void updateDownloadingThreadSize(final long taskId,
			final long startPos, final long downloadSize) {
		printCheck("downloadTask:" + taskId);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				sqLiteDatabase
						.execSQL(
								"update DownloadingThread set DOWNLOADSIZE=? where TASKID=? and STARTPOS=?",
								new Object[] { downloadSize, taskId, startPos });
				close(sqLiteDatabase);
			}
		};
		singleThreadPool.submit(runnable);
	}

	/**
	 * Asynchronous: removes only the task's progress rows and leaves the DownloadTask row in
	 * place.
	 */
	@Override
	public void deleteDownloadingThreadByTaskId(final long taskId) {
		printCheck("downloadTask:" + taskId);
		Runnable runnable = new Runnable() {
					@Override
					public void run() {
						SQLiteDatabase sqLiteDatabase = getWritableDatabase();
						sqLiteDatabase
								.execSQL(
										"delete from DownloadingThread where TASKID=?",
										new Object[] { taskId });
						close(sqLiteDatabase);
					}
				};
		singleThreadPool.submit(runnable); 
	}

	/**
	 * Rebuilds the Part list for a task from its DownloadingThread rows. Returns an empty list
	 * when there are no rows or the job fails.
	 */
	@Override
	public List<Part> getPartsByTaskId(final long downloadTaskId) {
		printCheck("downloadTask:" + downloadTaskId);

		class MyThread implements Callable<List<Part>> {
			@Override
			public List<Part> call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getReadableDatabase();
				Cursor cursor = sqLiteDatabase.rawQuery(
						"select * from DownloadingThread where TASKID=?",
						new String[] { String.valueOf(downloadTaskId) });
				List<Part> parts = new ArrayList<Part>();
				if (cursor != null && cursor.getCount() > 0) {
					// Thread numbers are not read from the table; they are assigned 1, 2, 3 and so
					// on in the order the rows come back.
					int threadId = 0;
					while (cursor.moveToNext()) {
						// The first column is read and discarded.
						cursor.getLong(0);
						// Columns are read by position, so positions 1 to 4 must match the table's
						// column order for TASKID, STARTPOS, LENGTH and DOWNLOADSIZE.
						long taskId = cursor.getLong(1);
						long startPos = cursor.getLong(2);
						long length = cursor.getLong(3);
						long currentLength = cursor.getLong(4);
						Part part = new Part(startPos, length, currentLength,
								taskId, ++threadId);
						parts.add(part);
					}
				}
				cursor.close();
				close(sqLiteDatabase);
				return parts;
			}

		}

		Future<List<Part>> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Part>();
	}

	/**
	 * Inserts a notification row and returns its new id. The result is -1 if the insert fails and
	 * 0 if the job throws.
	 */
	@Override
	public long insertNotifyTask(final NotifyTask notifyTask) {
		class MyThread implements Callable<Long> {
			@Override
			public Long call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("APPID", notifyTask.getAppId());
				values.put("APPNAME", notifyTask.getAppName());
				values.put("APPSIZE", notifyTask.getAppSize());
				values.put("APPVERSION", notifyTask.getAppVersion());
				values.put("APKVERSION", notifyTask.getApkVersion());
				values.put("APPPACKNAME", notifyTask.getAppPackName());
				values.put("APPICONURL", notifyTask.getAppIconUrl());
				values.put("DEVELOPER", notifyTask.getDeveloper());
				values.put("ACTIONTYPE", notifyTask.getActionType());
				values.put("LOGINNAME", notifyTask.getLoginName());
				values.put("SUBSCRIBERID",
						notifyTask.getSubscriberId());
				values.put("CREATEDATE", notifyTask.getCreateDate());
				long returnValue = sqLiteDatabase.insert("NotifyTask",
						"TASKID", values);
				Log.i(TAG, "***insertNotifyTask returnValue:" + returnValue);
				close(sqLiteDatabase);
				return returnValue;
			}
		}

		Future<Long> future = singleThreadPool.submit(new MyThread());

		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Deletes the notification row with this id and returns the count removed; 0 also covers a
	 * failed job.
	 */
	@Override
	public int deleteNotifyTask(final long taskId) {
		class MyThread implements Callable<Integer> {
			@Override
			public Integer call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getWritableDatabase();
				int returnValue = sqLiteDatabase.delete("NotifyTask",
						"TASKID" + "=" + taskId, null);

				close(sqLiteDatabase);
				return returnValue;
			}

		}
		Future<Integer> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Reads every notification row by column position 0 to 12. Any change to the NotifyTask
	 * table's column order must be matched here and in the NotifyTask constructor call.
	 */
	@Override
	public List<NotifyTask> getNotifyTasks() {
		class MyThread implements Callable<List<NotifyTask>> {
			@Override
			public List<NotifyTask> call() throws Exception {
				SQLiteDatabase sqLiteDatabase = getReadableDatabase();
				Cursor cursor = sqLiteDatabase.rawQuery(
						"select * from NotifyTask", null);

				List<NotifyTask> notifyTaskList = new ArrayList<NotifyTask>();
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						long taskId = cursor.getLong(0);
						long appId = cursor.getLong(1);
						String appName = cursor.getString(2);
						long appSize = cursor.getLong(3);
						String appVersion = cursor.getString(4);
						String apkVersion = cursor.getString(5);
						String appPackName = cursor.getString(6);
						String appIconUrl = cursor.getString(7);
						String developer = cursor.getString(8);
						int actionType = cursor.getInt(9);
						String loginName = cursor.getString(10);
						Long subscriberId = cursor.getLong(11);
						long createDate = cursor.getLong(12);

						NotifyTask notifyTask = new NotifyTask(taskId, appId,
								appName, appSize, appVersion, apkVersion,
								appPackName, appIconUrl, developer, actionType,
								loginName, subscriberId, createDate);
						notifyTaskList.add(notifyTask);
					}
				}
				cursor.close();
				close(sqLiteDatabase);
				return notifyTaskList;
			}

		}
		Future<List<NotifyTask>> future = singleThreadPool.submit(new MyThread());
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<NotifyTask>();
	}

	/**
	 * Debug-level log under TAG through HiLog.
	 */
	private static void print(String msg) {
		HiLog.d(TAG, msg, 2);
	}

	/**
	 * Info-level log under a separate tag. The download-related methods call it on the caller's
	 * thread, before their job is queued.
	 */
	private static void printCheck(String msg) {
		HiLog.i("downloadCheck", msg, 2);
	}

}
