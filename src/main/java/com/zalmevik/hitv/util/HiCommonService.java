/*
 * Keeps one process-wide holder of the download engine's services. getInstance creates the holder
 * lazily. init fills in the context-dependent services only while no context is stored, so
 * repeated init calls return the same instance without rebuilding anything. Until init runs, the
 * context, database, download and app services are null, while the download context, remote
 * service and environment service exist from construction.
 */
package com.zalmevik.hitv.util;

import android.content.Context;

import com.zalmevik.hitv.appmanage.service.AppService;
import com.zalmevik.hitv.database.service.DbService;
import com.zalmevik.hitv.database.service.impl.DbServiceImpl;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.download.service.impl.DownloadServiceImpl;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.remoteservice.service.RemoteService;
import com.zalmevik.hitv.remoteservice.service.TaskListenerRemoteService;

/**
 * Holds the download engine's services. init(Context) builds them once and restores the tasks
 * saved in the database.
 */
public class HiCommonService {
	private static HiCommonService sInstance;

	private Context mContext;
	private DbService mDbService;
	private DownloadService mDownloadService;
	private final DownloadContext mDownloadContext = new DownloadContext();
	private AppService mAppService;
	private final RemoteService mRemoteService = new TaskListenerRemoteService();
	private final EnvironmentService mEnvironmentService = new EnvironmentService();

	public static synchronized HiCommonService getInstance() {
		if (sInstance == null) {
			sInstance = new HiCommonService();
		}
		return sInstance;
	}

	public static synchronized HiCommonService init(Context context) {
		HiCommonService service = getInstance();
		// mContext doubles as the initialized flag for this block.
		if (service.mContext == null) {
			// The application context is stored so that the long-lived singleton holds no
			// Activity.
			service.mContext = context.getApplicationContext();
			service.mAppService = new AppService(service.mContext);
			service.mDbService = new DbServiceImpl(service.mContext);
			service.mDownloadService = new DownloadServiceImpl();
			// Runs last, after the database and app services are assigned, so both are already
			// reachable through this instance while the tasks are restored.
			service.mDownloadService.initDownloadTask();
		}
		return service;
	}

	public Context getContext() {
		return mContext;
	}

	public DbService getDbService() {
		return mDbService;
	}

	public DownloadService getDownloadService() {
		return mDownloadService;
	}

	public DownloadContext getDownloadContext() {
		return mDownloadContext;
	}

	public AppService getAppService() {
		return mAppService;
	}

	public RemoteService getRemoteService() {
		return mRemoteService;
	}

	public EnvironmentService getEnvironmentService() {
		return mEnvironmentService;
	}
}
