/*
 * Validates download requests, picks a save location on external storage or in the app's private
 * files directory based on free space, and splits each file into per-thread parts. It then queues
 * one download thread per part in DownloadThreadPool, and mirrors task state into the database
 * through DbService, into the shared in-memory DownloadContext, and to RemoteService through the
 * report methods. Collaborators are fetched from the HiCommonService singleton at each use, so the
 * task objects held in DownloadContext are the shared state the methods mutate. doDownloadTask and
 * prepareDoDownloadTask both go through realDoDownloadTask, which either resumes or restarts a
 * task already in the context or creates a new one; initDownloadTask loads persisted tasks into
 * the context. Most paths signal failure by setting a FAILED state and an error code on the task,
 * reporting it, and returning that code, with 0 meaning threads were queued or nothing was needed.
 */
package com.zalmevik.hitv.download.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevik.hitv.appmanage.service.AppService;
import com.zalmevik.hitv.database.service.DbService;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.remoteservice.service.RemoteService;
import com.zalmevik.hitv.util.CalculateDate;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.DownloadThreadPool;
import com.zalmevik.hitv.util.FileDeleteThread;
import com.zalmevik.hitv.util.FileUtil;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Download service gets responsible for managing download tasks and operating database.
 */
public class DownloadServiceImpl implements DownloadService{

    /**
     * Log tag for the HiLog.d calls and for print.
     */
    private static final String TAG = "DownloadDebug";

    /**
     * Safety margin in bytes (30 MiB = 31,457,280) added on top of the size-based requirement in
     * each free-space check below.
     */
    private static final int LEFT_SPACE = 30*1024*1024;

    /**
     * Set to true only when initDownloadTask finishes without throwing, so a failed load leaves it
     * false.
     */
    private boolean isInit = false;

    /**
     * Lazily loads persisted tasks; because isInit stays false after a failed load, the next call
     * tries the load again.
     */
    private void checkIfInit() {
        if(!isInit) {
            initDownloadTask();
        }
    }
    
    /**
     * Collaborators are looked up from the HiCommonService singleton on every call instead of
     * being stored, so this class holds no references of its own and uses whatever instance the
     * singleton returns at call time.
     */
    private DbService getDbService() {
        return HiCommonService.getInstance().getDbService();
    }
    
    /**
     * The returned DownloadContext is the in-memory task registry every method here shares; tasks
     * are added to it on create, restart and status update, and removed on cancel, delete and
     * exit.
     */
    @Override
    public DownloadContext getDownloadContext() {
        return HiCommonService.getInstance().getDownloadContext();
    }
    
    private AppService getAppService() {
        return HiCommonService.getInstance().getAppService();
    }
    
    private RemoteService getRemoteService() {
        return HiCommonService.getInstance().getRemoteService();
    }
    
    private EnvironmentService getEnvironmentService() {
        return HiCommonService.getInstance().getEnvironmentService();
    }
    
    private Context getContext() {
        return HiCommonService.getInstance().getContext();
    }

    /**
     * Reads from the database rather than from DownloadContext, matching on package name and the
     * version passed as a string; deleteDownloadTaskAfterInstall uses it.
     */
    @Override
    public DownloadTask getFinishedDownloadTaskByPackNameAndVersionCode(String packName, String apkVersion) {
        DbService dbService = getDbService();
        return dbService.getFinishedDownloadTaskByPackNameAndApkVersion(packName, apkVersion);
    }
    
    @Override
    public DownloadTask getDownloadTaskByTaskId(String id) {
        DbService dbService = getDbService();
        return dbService.getDownloadTaskByTaskId(id);
    }
   

    /**
     * Persists one part's progress; exceptions from the database are logged and swallowed, so they
     * do not propagate to the calling thread.
     */
    @Override
    public void updateDownloadingThreadSize(final long taskId, final long threadId, final long downloadedSize) {
        try {
            DbService dbService = getDbService();
            dbService.updateDownloadingThreadSize(taskId, threadId, downloadedSize);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadSize update error！ Cannot update DownloadingThread's downloadSize!" + e.toString());
        }
    }

    /**
     * errorCode and downloadSize are boxed, so callers can pass null; the failure paths in
     * createDownloadTaskForSmartTV and processDownloading pass null for the size.
     */
    @Override
    public void updateDownloadStatus(final long taskId, final int state, final Integer errorCode,final Long downloadSize) {
        try {
            DbService dbService = getDbService();
            dbService.updateDownloadStatus(taskId, state, errorCode, downloadSize);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadTask status update error!" + e.toString());
        }
    }
    
    /**
     * Writes the whole task to the database and then re-adds it to DownloadContext; if the
     * database call throws, the context add is skipped too.
     */
    @Override
    public void updateAllDownloadStatus(final DownloadTask task) {
        try {
            DbService dbService = getDbService();
            dbService.updateAllDownloadStatus(task);
            getDownloadContext().addDownloadTask(task);
        } catch(Exception e) {
            e.printStackTrace();
            print("Sqlite downloadTask status update error!" + e.toString());
        }
    }
    
    /**
     * Like the other update helpers here, exceptions are logged and swallowed, so callers get no
     * signal that the write failed.
     */
    @Override
    public void updateDownloadApkVersion(final long taskId, final String apkVersion) {
        try {
            DbService dbService = getDbService();
            dbService.updateDownloadTaskApkVersion(taskId, apkVersion);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadTask apkVersion update error!" + e.toString());
        }
    }
    
    public void updateDownloadTaskSavePath(final long taskId, final String path) {
        try {
            DbService dbService = getDbService();
            dbService.updateDownloadTaskSavePath(taskId, path);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadTask savePath update error!" + e.toString());
        }
    }

    /**
     * Returns true only when the database delete did not throw; cancelDownloadTask and
     * batchCancelDownloadTask use this result to decide whether to drop the task from
     * DownloadContext and delete its file.
     */
    public boolean deleteDownloadingThreadAndDownloadTask(long taskId) {
        try {
            DbService dbService = getDbService();
            dbService.deleteDownloadingThreadAndDownloadTask(taskId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            print("Delete DownloadingThread&&DownloadTask according to TaskId error!" + e.toString());
        }
        return false;
    }
    
    /**
     * Removes a task by id from the database and DownloadContext, except for appointment tasks.
     * Those are removed only once the current time is at least three months past their appointment
     * begin time; otherwise they are reset and re-queued on a background thread. Returns false
     * when the id is not in DownloadContext or anything throws, and true otherwise, including the
     * restart case.
     */
    @Override
    public boolean deleteDownloadTask(long taskId) {
    	try {
			final DownloadTask downloadTask = getDownloadContext().getDownloadTaskByTaskId(taskId);
			if(downloadTask != null) {
				// Each DownloadThread is built with this same task object, so moving it out of
				// Downloading here changes the state those threads see.
				if(downloadTask.getState() instanceof Downloading) {
		    		downloadTask.setState(DownloadContext.PAUSE);
		    	}
				
				if(downloadTask.isAppointmentTask()){
					boolean deleted = false;
					// Example: an appointment that began four months ago passes both checks and is
					// deleted; one that begins tomorrow fails curr >= appointTime and is restarted
					// instead.
					long curr = System.currentTimeMillis(); 
					long appointTime = downloadTask.getAppointmentBeginTime(); 
					if(curr >= appointTime){
						if(CalculateDate.getMonthDiff(new Date(curr), new Date(appointTime)) >= 3){
							//超过三个月才会被删除
							DbService dbService = getDbService();
							dbService.deleteDownloadingThreadAndDownloadTask(taskId);
							getDownloadContext().removeDownloadTask(taskId);
							deleted = true;
						}
					}
	            
					if(!deleted){
						//重启下载流程
						new Thread(){
							@Override
							public void run() {
								String filePath = downloadTask.getSavePath()+File.separator+downloadTask.getFileName();
				    			
				    			FileUtil.deleteDownloadFile(new File(filePath));
				    			downloadTask.setDownloadSize(0);
				    			// The state is DOWNLOADING while doDownloadTask runs and READY
				    			// afterwards; if doDownloadTask finds this same object again by
				    			// package and version code, resumeDownloadTaskForSmartTV returns 0
				    			// for it because it is Downloading.
				    			downloadTask.setState(DownloadContext.DOWNLOADING);
				    			downloadTask.getParts().clear();
				    			
				    			long fileSize = 0;
				    			if(downloadTask.isPatchTask()){
				    				fileSize = downloadTask.getPatchFileSize();
				    			}else{
				    				fileSize = downloadTask.getAppSize();
				    			}
				    			
				    			// Each thread gets blockSize = fileSize / threads + 1 bytes, and
				    			// the last thread takes the remainder. Example: fileSize 1000 with
				    			// 3 threads gives blockSize 334 and parts at 0, 334 and 668 with
				    			// lengths 334, 334 and 332, summing to 1000.
				    			long blockSize = (fileSize / downloadTask.getThreadSize()) + 1;
								for(int i = 0; i < downloadTask.getThreadSize(); i ++) {
									long downloadSize = blockSize;
									if(i == downloadTask.getThreadSize() - 1) {
										downloadSize = fileSize - i * blockSize;
									}
									// Part is built from the offset i * blockSize, the block
									// length, 0, the task id and the 1-based index i + 1.
									Part part = new Part(i * blockSize, downloadSize, 0, downloadTask.getTaskId(), i+1);
				    				downloadTask.getParts().add(part);
								}
								
				    			HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTask);
								
								downloadTask.setState(DownloadContext.READY);
								// Old part rows are deleted before the new list is inserted, so
								// the stored parts match the freshly built ones; the full task row
								// is then rewritten and the task re-added to DownloadContext.
								HiCommonService.getInstance().getDownloadService().deleteDownloadingThreadByTaskId(downloadTask.getTaskId());
								HiCommonService.getInstance().getDownloadService().insertDownloadingThread(downloadTask);
								HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(downloadTask);
							}
						}.start();
						
					}
				} else {
					// Non-appointment tasks are removed at once from the database and
					// DownloadContext; no files are touched here, because
					// deleteDownloadTask(DownloadTask) queues the file deletions itself.
					DbService dbService = getDbService();
					dbService.deleteDownloadingThreadAndDownloadTask(taskId);
					getDownloadContext().removeDownloadTask(taskId);
				}
					
			}else {
				return false;
			}
			return true;
    	} catch (Exception e) {
            e.printStackTrace();
            print("Delete DownloadTask according to TaskId error!" + e.toString());
            return false;
        }
    	
    }

    /**
     * Removes only the per-part rows and keeps the task row; the rebuild paths call it before
     * inserting a new part list.
     */
    @Override
    public void deleteDownloadingThreadByTaskId(long taskId) {
    	try {
            DbService dbService = getDbService();
            dbService.deleteDownloadingThreadByTaskId(taskId);
        } catch (Exception e) {
            e.printStackTrace();
            print("Delete DownloadingThread according to TaskId error!" + e.toString());
        }
    }

    /**
     * Unlike the other database wrappers, this does not catch exceptions, so a database failure
     * reaches the caller.
     */
    @Override
    public boolean insertDownloadingThread(DownloadTask task) {
        DbService dbService = getDbService();
        return dbService.insertDownloadingThread(task);
    }

    /**
     * Hands the completed task to the database layer; exceptions are logged and swallowed.
     */
    @Override
    public void finishDownloadDbProcess(long taskId) {
        try {
            DbService dbService = getDbService();
            dbService.finishDownloadDbProcess(taskId);
        } catch (Exception e) {
            e.printStackTrace();
            print("finish Download DB Process Error!!!" +e.toString());
        }
    }
    
    /**
     * Returns whatever the database layer returns, or 1 if it throws; createDownloadTaskForSmartTV
     * treats 1 as a failed insert and reports error 7.
     */
    public int insertDownloadTaskAndDownloadingThreads(DownloadTask task) {
        int statusCode = 1;
    	try {
        	DbService dbService = getDbService();
        	statusCode = dbService.insertDownloadTaskAndDownloadingThreads(task);
        } catch (Exception e) {
            e.printStackTrace();
            print("insert downloadTask and downloadingThreads Error!!!" + e.toString());
            statusCode = 1;
        }
        return statusCode;
    }
    
    /**
     * Returns the new task id, or -1 when the insert throws.
     */
    public long insertDownloadTask(DownloadTask task) {
    	long taskId = -1;
        try {
        	DbService dbService = getDbService();
        	taskId = dbService.insertDownloadTask(task);
        } catch (Exception e) {
            e.printStackTrace();
            print("insert downloadTask into DB Process Error!!!" + e.toString());
            taskId = -1;
        }
        return taskId;
    }

    //-----------remote callback operation on AppStore!-------------------------
    @Override
    public void reportDownloadStart(DownloadTask task) {
        // Each report method is a plain pass-through to RemoteService; the callers in this class
        // decide when a start, resume, pause, cancel, finish, failure, progress, install or
        // patching event is sent.
        getRemoteService().reportDownloadStart(task);

    }

    @Override
    public void reportDownloadResume(DownloadTask task) {
        getRemoteService().reportDownloadResume(task);
    }

    @Override
    public void reportDownloadPause(DownloadTask task) {
        getRemoteService().reportDownloadPause(task);
    }

    @Override
    public void reportDownloadCancel(DownloadTask task) {
        getRemoteService().reportDownloadCancel(task);
    }

    @Override
    public void reportDownloadFinish(DownloadTask task) {
        getRemoteService().reportDownloadFinish(task);
    }

    @Override
    public void reportDownloadFailed(DownloadTask task) {
        getRemoteService().reportDownloadFailed(task);
    }

    @Override
    public void reportDownloadProgress(DownloadTask task) {
        getRemoteService().reportDownloadProgress(task);
    }
    
    
    @Override
    public void reportDownloadInstallFinish(DownloadTask task) {
        getRemoteService().reportDownloadInstallFinish(task);
    }
    
    @Override
	public void reportDownloadPatching(DownloadTask task) {
    	 getRemoteService().reportDownloadPatching(task);
	}
    
   
    //-----------download Task Init Data from DB-----------------------
    @Override
    public void initDownloadTask() {
        // Restores persisted tasks. The database is first asked to turn downloading rows into
        // paused ones; then every stored task is added to DownloadContext and reported remotely as
        // either finished or paused.
        try {
            print("???????******!!!!!!!!Exist Download Map from last time's size:"+getDownloadContext().downloadTasks.size());
            HiCommonService.getInstance().getDbService().updateDownloadingToPause();
            // From DB
            List<DownloadTask> downloadList = HiCommonService.getInstance().getDbService().getDownloadTasks();
            if(downloadList != null && downloadList.size() > 0) {
                print("*********!!! Download Init Data, downloadList size:" + downloadList.size());
                int status = 0;
                for(DownloadTask task : downloadList) {
                    print("appName(taskId):" + task.getAppName() + "(" + task.getTaskId() + "),status is:" + task.getState().getStateValue() + " packageName:" + task.getAppPackName());
                    
                    status = task.getState().getStateValue();
                    
                    getDownloadContext().addDownloadTask(task);
                    
                    // Only tasks the context considers unfinished get their part list loaded from
                    // the database, since only those are resumed from stored parts.
                    if(getDownloadContext().isDownloadTaskUnfinished(task)) {
                        List<Part> partList = HiCommonService.getInstance().getDbService().getPartsByTaskId(task.getTaskId());
                        task.setParts(partList);
                    }
                    
                    // 6: finished state; install status 0: not installed, 1: installed
                    if(status == 6 && task.getInstallStatus() == 1) {
                        continue;
                    } else if(status == 6 && task.getInstallStatus() == 0) {
                        // A finished task that is not yet installed is re-announced as finished;
                        // any other combination of state and install status, apart from finished
                        // and installed, is announced as paused.
                        reportDownloadFinish(task);
                        continue;
                    } else {
                        reportDownloadPause(task);
                        continue;
                    }
                }
            }else {
                print("*********!!! Download Init Data, downloadList size is 0 or is null!");
            }
            isInit = true;
        } catch(Exception e) {
            print("***************!!!!!!!Exception in Download Task Data Init process!");
            print(e.toString());
        }
    }

    @Override
    public void clearDownloadTaskForExitAppStore() {
        print("!!!!!!!!!!!!!!clearDownloadTaskForExitAppStore execute!!!!!!!!!!!!!!!!!");
        List<DownloadTask> unfinishedList = getDownloadContext().getAllTasks();
        for(DownloadTask task:unfinishedList) {
            task.setState(DownloadContext.PAUSE);
            //remote report
            reportDownloadPause(task);
            getDownloadContext().removeDownloadTask(task.getTaskId());
        }
        //update failed tasks to pause STATUS in db
        getDbService().updateFailTaskToPause();
        print("************!!! Update downloading to pause succ!");
    }  
    
    /**
     * all operations that contains download or re-download !
     */
    @Override
    public int doDownloadTask(DownloadTask task) {
    	// Clears the thread-start flag and routes without a PrepareDownloadListener, which lets
    	// the start event be reported. prepareDoDownloadTask passes a listener instead, and that
    	// suppresses the start report in both the create and restart paths.
    	if(task != null)
    		 task.setThreadStart(false);
        return realDoDownloadTask(task, null);
    }
    
    @Override
    public int prepareDoDownloadTask(DownloadTask task, PrepareDownloadListener listener) {
    	return realDoDownloadTask(task, listener);
    }
    
    /**
     * Routes a request: returns 9 for a null task; otherwise it looks in DownloadContext for a
     * task with the same package name and version code and merges into it, or else creates a new
     * task. Results are 0 when threads were queued or the task was already active, -2 when an
     * existing download is already complete, and otherwise the error code set on the task.
     */
    private int realDoDownloadTask(DownloadTask task, PrepareDownloadListener listener) {
    	if(task == null) {
    		print("doDownloadTask is null");
    		return 9;
    	}else {
    		HiLog.d(TAG, "doDownloadTask state:" + task.getState());
	    	print("doDownloadTask appid:" + task.getAppId());
	    	print("doDownloadTask appName:" + task.getAppName());
	    	print("doDownloadTask appVersion:" + task.getAppVersion());
	    	print("doDownloadTask packageName:" + task.getAppPackName());
	    	print("doDownloadTask appSize:" + task.getAppSize());
	    	print("doDownloadTask iconUrl:" + task.getAppIconUrl());
	    	print("doDownloadTask savePath:" + task.getSavePath());
	    	print("doDownloadTask fileName:" + task.getFileName());
	    	print("doDownloadTask saveFile:" + task.getSaveFile().toString());
	    	print("doDownloadTask downloadUrl:" + task.getAppDownloadUrl());
	    	print("doDownloadTask downloadType:" + task.getDownloadType());
	    	print("doDownloadTask storeType:" + task.getStoreType());
	    	print("doDownloadTask genreInfo:" + task.getGenreInfo());
	    	print("doDownloadTask sessionId:" + task.getSessionId());
	    	print("doDownloadTask patchurl:"+task.getPatchUrl());
    	}
    	
		int versionCode = 0;
		DownloadTask existTask = null;
		
		try{
			// The session id is parsed as the version code. If it is not a number, the lookup is
			// skipped and existTask stays null, so the request becomes a new task. Example:
			// sessionId "12" looks up version 12, while "abc" goes straight to
			// createDownloadTaskForSmartTV.
			versionCode = Integer.parseInt(task.getSessionId());
			existTask = getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(task.getAppPackName(), versionCode);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
        if(existTask != null) {
        	existTask.setSpeed(0);
        	
        	// The request's listeners are moved onto the existing task object, which is the one
        	// handed to the download threads; a non-null single listener replaces the old one.
        	DownloadListener downListener = task.getDownloadListener();
        	if(downListener != null){
        		existTask.setDownloadListener(downListener);
        	}
    	
        	List<DownloadListener> listeners = task.getDownloadListeners();
    		for(int j = 0; j < listeners.size(); j ++) {
    			DownloadListener listener1 = listeners.get(j);
    			
    			List<DownloadListener> orilisteners = existTask.getDownloadListeners();
    			// A listener from the request is added only when no equal listener is already
    			// registered, so repeating the same request does not duplicate callbacks.
    			boolean added = true;
    			for(int i = 0; i < orilisteners.size(); i ++) {
    				if(listener1 != null && listener1.equals(orilisteners.get(i))){
    					added = false;
    					break;
    				}
    			}
    			
    			if(added){
    				existTask.addDownloadListener(listener1);
    			}
    		}
        	
            if(existTask.getState() instanceof Finished) {
                final File saveFile = existTask.getSaveFile();
                // A Finished task whose download CommonTools accepts as complete is not fetched
                // again. The FINISHED state is set on the incoming request object, while the
                // finish report uses the existing task.
                if(CommonTools.isDownloadTaskFinish(existTask)) {
                    print("exist and is already finished downloading!");
                    task.setState(DownloadContext.FINISHED);
                    //remote report
                    reportDownloadFinish(existTask);
                    return -2;
                } else {
                    print("Finished task & go to re downloading!");
                   
                    //start
                    if(listener == null){
                    	// Without a prepare listener, the start is reported now and marked as
                    	// reported, so a later createDownloadTaskForSmartTV on this object skips
                    	// its own start report.
                    	existTask.setReportStart(true);
                    	reportDownloadStart(existTask);
                    }else{
                    	existTask.setReportStart(false);
                    }
                  
                    
                    //initiate downloadTask's values to restart
                    //delete originFile, reset downloadTask's downloadSize, status
                    FileUtil.deleteDownloadFile(saveFile);
                   
                    FileUtil.deleteDownloadFile(existTask.getPatchSaveFile());//delete patchfile
                    
                    
                    // READY is needed here because resumeDownloadTaskForSmartTV returns 0 without
                    // doing anything for a task that is Downloading or Finished.
                    existTask.setDownloadSize(0);
                    existTask.setState(DownloadContext.READY);
                    
                    //create its partList
                    existTask.getParts().clear();
                    long fileSize = 0;
        			if(existTask.isPatchTask()){
        				fileSize = existTask.getPatchFileSize();
        			}else{
        				fileSize = existTask.getAppSize();
        			}
        			
        			// Space is checked again, which may also move the save path between external
        			// storage and the files directory; a nonzero code aborts the restart before
        			// any part is rebuilt.
        			int resultCode = checkCreateSpaceAvailable(existTask);
        			if(resultCode != 0){
        				return resultCode;
        			}
        			
        			// Patch tasks split the patch size instead of the app size. Example: a
        			// 10,000,000-byte patch with 2 threads gives blockSize 5,000,001, so the parts
        			// have lengths 5,000,001 and 4,999,999.
        			long blockSize = (fileSize / existTask.getThreadSize()) + 1;
        			for(int i = 0; i < existTask.getThreadSize(); i ++) {
        				long downloadSize = blockSize;
        				if(i == existTask.getThreadSize() - 1) {
        					downloadSize = fileSize - i * blockSize;
        				}
        				Part part = new Part(i * blockSize, downloadSize, 0, existTask.getTaskId(), i + 1);
        				existTask.getParts().add(part);
        			}
        			
                	existTask.setInstallStatus(0);
                	
                	// The part rows are replaced and the task re-added to DownloadContext before
                	// resuming, so the stored parts match the rebuilt in-memory list.
                	HiCommonService.getInstance().getDownloadService().deleteDownloadingThreadByTaskId(existTask.getTaskId());
                	HiCommonService.getInstance().getDownloadService().insertDownloadingThread(existTask);
                	
                	getDownloadContext().addDownloadTask(existTask);
                	
                	//re-download from zero
                    return resumeDownloadTaskForSmartTV(existTask, listener);
                }
                
            } else {
                // Any existing task that is not Finished (paused, failed, ready or downloading) is
                // resumed; resumeDownloadTaskForSmartTV returns 0 at once if it is already
                // Downloading.
                existTask.setInstallStatus(0);
                print("unfinished, resume its download process!");
                //unfinished downloadTask
                //resume download process
                return resumeDownloadTaskForSmartTV(existTask, listener);
            }
        } else {
            //not exist, create a whole new downloadTask
            print("??????********A whole new downloadTask!");
            // No matching task was found, so the request object itself becomes the new task.
            return createDownloadTaskForSmartTV(task, listener);
        }
    }

    /**
     * Fills placeholders for a missing name, package or version. It then rejects a task with no
     * positive size (13), no download URL (14) or an unparsable URL (17), each time marking it
     * FAILED and reporting it. Appointment tasks are exempt from all three rejections; a passing
     * task returns 0.
     */
    private int checkDownloadTask(DownloadTask task) {
        if(task.getAppName() == null || task.getAppName().equals("")) {
            // The placeholder name is the current epoch milliseconds written as a digit string.
            String tempAppName = String.valueOf(System.currentTimeMillis());
            HiLog.d(TAG, "Null appname & set new name to: " + tempAppName);
            task.setAppName(tempAppName);
        }
        if(task.getAppPackName() == null || task.getAppPackName().equals("")) {
            task.setAppPackName("packName");
        }
        if(task.getAppVersion() == null || task.getAppVersion().equals("")) {
            task.setAppVersion("appVersion");
        }
        if((task.getAppSize() <= 0) && !task.isAppointmentTask()) {
        	HiLog.d(TAG, "error app size: " + task.getAppSize());
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(13);
            reportDownloadFailed(task);
            return 13;
        }

        if(((task.getAppDownloadUrl() == null) || (task.getAppDownloadUrl().equals(""))) && !task.isAppointmentTask()) {
        	HiLog.d(TAG, "error durl: " + task.getAppSize());
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(14);
            reportDownloadFailed(task);
            return 14;
        }
        
        try {
            // The URL objects are built only to validate the strings and are not kept. The app URL
            // must parse, and for a patch task with a patch URL, that URL must parse as well.
            URL Downloadurl = new URL(task.getAppDownloadUrl());
            if(!TextUtils.isEmpty(task.getPatchUrl()) && task.isPatchTask()) {
            	Downloadurl = new URL(task.getPatchUrl());
            }
            
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            if(!task.isAppointmentTask()) {//预约任务在下载前才需要判断是否有URL地址
                task.setState(DownloadContext.FAILED);
                task.setErrorCode(17);
                reportDownloadFailed(task);
                return 17;
            }
           
        }
        return 0;
    }
    
    /**
     * Chooses where a new or restarted task is saved. Usable external space is the reported free
     * space minus getPresetSpace(). External storage is chosen only if that exceeds twice the app
     * size plus LEFT_SPACE and the running package is neither of the two listed names; otherwise
     * initDataDownloadPath decides. Example: a 100 MiB app needs more than 230 MiB of usable
     * external space.
     */
    @Override
    public int checkCreateSpaceAvailable(DownloadTask task) {
        long downloadFileSize = task.getAppSize();
        long sdCardSpaceAvailable = EnvironmentService.getAvailableExternalMemorySize();
        
        sdCardSpaceAvailable = sdCardSpaceAvailable - getPresetSpace();   

        String packName = HiCommonService.getInstance().getContext().getPackageName();
        boolean para = (sdCardSpaceAvailable > 2* downloadFileSize + LEFT_SPACE)
                && !"com.zalmevik.store.tv".equals(packName)
                && !"com.zalmevik.tv.gamecenter".equals(packName);

        boolean isSDCardValid = para? true : false;
        
        print("createCheckSpaceValid getAvailableExternalMemorySize size:" + sdCardSpaceAvailable + " downloadFileSize:" + downloadFileSize + " downloadType：" + (isSDCardValid ? 1 : 0));
        if(!isSDCardValid) {
            return initDataDownloadPath(task, sdCardSpaceAvailable);
        } else {
            return initSDCardPath(task);
        }
    }
    
    /**
     * Points the task's save path and save file at the external download directory for this task,
     * creating the directory when it does not exist; a null or empty directory fails with code 15.
     */
    private int initSDCardPath(DownloadTask task) {
        String dir = EnvironmentService.getAppDownloadPathInSdcard(task);
        if(dir != null && (!dir.equals(""))) {
            task.setSavePath(dir);
            task.setSaveFile(new File(task.getSavePath() + File.separator + task.getFileName()));
            print("**********Application will be Downloaded To /mnt/sdcard, path:" + task.getSavePath() + "!");
            File tempFile = new File(dir);
            //create dir in /mnt/sdcard
            if(!tempFile.exists()) {
                tempFile.mkdirs();
                print("create download path in /mnt/sdcard:" + dir + " succ!");
            } else {
                print("App download Path is exist in /mnt/sdcard, no use to create dir:" + dir);
            }
        } else {
            print("Cannot get appDownload path in /mnt/sdcard !");
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(15);//cannot get available space in sdcard.
            reportDownloadFailed(task);
            return 15;
        }
        return 0;
    }

    /**
     * Space already promised to unfinished tasks: each one reserves twice its app size minus what
     * it has downloaded. Example: one 100 MiB task with 40 MiB done reserves 160 MiB, and two such
     * tasks reserve 320 MiB.
     */
    private long getPresetSpace() {
        long presetSpace = 0;
        List<DownloadTask> list = HiCommonService.getInstance().getDownloadContext().getUnfinishedTasks();
        for(int i=0;i<list.size();i++){
            DownloadTask tempTask = list.get(i);
            long tempSize = 2*tempTask.getAppSize();
            presetSpace = presetSpace + tempSize-tempTask.getDownloadSize();
        }
        print("Application need presetspace is at least:"+presetSpace);
        return presetSpace;
    }
    
    //path in flash
    private int initDataDownloadPath(DownloadTask task, long sdCardSpaceAvailable) {
        // Chooses between the internal files directory and external storage, using the same 2 ×
        // size + LEFT_SPACE rule for both after getPresetSpace() is subtracted from internal free
        // space. Example with a 100 MiB app: if both sides are below 230 MiB usable, the task
        // fails with code 2. If internal is below 200 MiB, it falls back to external storage.
        // Otherwise an empty private file in the files directory becomes the save file.
        long downloadFileSize = task.getAppSize();
        task.setSavePath(getContext().getFilesDir().toString());
        print("**********Application will be Downloaded To Flash, path:" + task.getSavePath() + "!");
        
        long flashSpaceAvailable = EnvironmentService.getAndroidDataAvailableMemorySize();
        flashSpaceAvailable = flashSpaceAvailable - getPresetSpace();
        
        
        if((flashSpaceAvailable < 2*downloadFileSize + LEFT_SPACE) && (sdCardSpaceAvailable < 2* downloadFileSize + LEFT_SPACE)) {
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(2);//no space in Flash! exit!
            reportDownloadFailed(task);
            if(task.getSaveFile().exists()) task.getSaveFile().delete();
            return 2;
        } else if(flashSpaceAvailable < 2*downloadFileSize){
            int statusCode = initSDCardPath(task);
            if(statusCode != 0) {
                return statusCode;
            }
        } else {// have space for download & own real path for file
            FileOutputStream fos = null;
            try {
                // Opening and closing a stream in MODE_PRIVATE creates or truncates the file, so
                // the save file exists empty before any thread writes to it; a failure here ends
                // with code 3.
                fos = getContext().openFileOutput(task.getFileName(),Context.MODE_PRIVATE);
                fos.close();
                task.setSavePath(getContext().getFilesDir().getAbsolutePath());
                task.setSaveFile(getContext().getFileStreamPath(task.getFileName()));
                print("***!!!create downloadTask RW File, file path:"+ task.getSaveFile().getAbsolutePath()+ " for AppName:" + task.getAppName());
            } catch (Exception e) {
                e.printStackTrace();
                print("*******!!!!!!!!!!Create RW File in data/packName/files Exception:" + e.toString()  + ";  AppName:" + task.getAppName());
                task.setState(DownloadContext.FAILED);
                task.setErrorCode(3);
                reportDownloadFailed(task);
                if(task.getSaveFile().exists()) task.getSaveFile().delete();
                return 3;
            }
        }
        return 0;
    }
      
    /**
     * Fails with code 4 when there is no network connection; in this class only the resume path
     * calls it, not task creation.
     */
    private int checkEnvironmentValid(DownloadTask task) {
        if(!(EnvironmentService.isNetworkConnected(getContext()))) {
        	HiLog.d(TAG, "error isNetworkConnected false: ");
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(4);
            reportDownloadFailed(task);
            return 4;
        }
        return 0;
    }
    
    /**
     * Creates and starts a new task in order: set a creation date if none, validate fields, choose
     * a save location, set the state, insert the task and part rows, and add it to
     * DownloadContext. Then, unless it is a future appointment, it reports the start and queues
     * one DownloadThread per part. Returns 0, a validation or space code, 7 when the insert fails,
     * or 3 when queuing throws.
     */
    public int createDownloadTaskForSmartTV(DownloadTask task, PrepareDownloadListener listener) {
    	
    	if(task.getCreateDate() == 0){
    		Date createDate = CalculateDate.today();
    		task.setCreateDate(createDate.getTime());
    	}
    	
        //create file & database process
        int statusCode = checkDownloadTask(task);
        if(statusCode != 0) {
            return statusCode;
        }
        
        statusCode = checkCreateSpaceAvailable(task);
        if(statusCode != 0) {
            return statusCode;
        }

        // A future appointment is saved as READY and gets no threads; one whose begin time has
        // already passed is started like a normal task.
        if(task.isAppointmentTask() && task.getAppointmentBeginTime() > System.currentTimeMillis()) {
            task.setState(DownloadContext.READY);//not included in downloadQueue
        } else {
            task.setState(DownloadContext.DOWNLOADING);
        }
        
        int insertToDbStatusCode = insertDownloadTaskAndDownloadingThreads(task);//it not only insert downloadTask, but also insert initial downloadingThreads-ArrayList
        if(insertToDbStatusCode == 1) {
            print("Database Error, Cannot insert DownloadTask record!");
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(7);//db error
            reportDownloadFailed(task);
            return 7;
        }
        print("create downloadTask succ,downloadTask(id:" + task.getTaskId() + ",name:" + task.getAppName() + ")'s partList size is:" + task.getParts().size());
        getDownloadContext().addDownloadTask(task);
        
        try {
            //add downloadTask to downloadQueue & reportDownloadStart
            if(task.isAppointmentTask()&&task.getAppointmentBeginTime()>System.currentTimeMillis()) {
                print("AppointmentTask only save to database:" + task.getAppPackName());
            } else {
            	// The start is reported at most once per task object through the isReportStart
            	// flag, and a prepare listener suppresses it entirely.
            	if(listener == null && !task.isReportStart()){
            		 task.setReportStart(true);
            		 reportDownloadStart(task);   
            	}
               
                // The thread-start flag records whether the pool's count of downloading tasks is
                // below DOWNLOADTASKNUM; threads are queued in either case.
                if(DownloadThreadPool.getDownloadingNum() < DownloadThreadPool.DOWNLOADTASKNUM) {
                    task.setThreadStart(true);
                }else{
                	task.setThreadStart(false); 
                }
                
                // The part list is indexed by thread count, so it must already hold at least
                // getThreadSize() parts at this point; an out-of-range index is caught below and
                // becomes error 3.
                for(int i = 0; i < task.getThreadSize(); i++) {
                	print("启动线程" + (i + 1) + "执行应用下载！");
					DownloadThread thread = new DownloadThread(this,task, task.getParts().get(i),listener);
                    addDownloadThread(thread);
                }
                // The task is reported as resumed right after queuing, in addition to any start
                // report above.
                reportDownloadResume(task);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            //download error
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(3); //other error
            // Only the failure status is persisted; null is passed for the downloaded size.
            updateDownloadStatus(task.getTaskId(), task.getState().getStateValue(), task.getErrorCode(), null);
            print("_____update downloadTask error status in db succ! error:" + e.toString());
            reportDownloadFailed(task);
            return 3;
        }
    }
   
    /**
     * This method might restart from beginning for downloading cause some error happens in DATA Mode
     */
    private int processDataModeDownload(DownloadTask r, PrepareDownloadListener listener) {
        // Resumes a task saved in the internal files directory. If internal space still suffices,
        // the download continues in place. Otherwise, when external storage has room, a usable
        // file is copied there (with a rename attempted if the copy throws) and the download
        // continues from it, while an unusable file is discarded and the parts are rebuilt from
        // zero on external storage. With no room on either side, the task fails with code 2.
        print("processDataModeDownload");
        boolean isDownloadFileExist = false;
        File file = r.isPatchTask()?r.getPatchSaveFile():r.getSaveFile();
        if(file.exists()) {
            // The file on disk is usable only if it is at least as long as the recorded downloaded
            // size. Example: 40 MiB recorded with a 50 MiB file passes, while a 30 MiB file does
            // not.
            if(file.length() >= r.getDownloadSize()) {
                isDownloadFileExist = true;
                print("Download File right, isDownloadFileExist set to true!");
            } else {
                print("Download File length error, isDownloadFileExist set to false!");
            }
        } else {
            HiLog.d(TAG, "file not exists false: ");
        }
        
       if(isDataSpaceAvailable(r)) {
            return processDownloading(r, listener);
        } else if(isSDCardSpaceAvailable(r)) {// sdcard have enough space, move from flash to ExternalSdcard
            if(isDownloadFileExist) {
                File tempDownloadFile = r.isPatchTask()?r.getPatchSaveFile():r.getSaveFile();
                if(tempDownloadFile != null && tempDownloadFile.exists()) {
                    String newDir = EnvironmentService.getAppDownloadPathInSdcard(r);
                    File newTempFile = null;
                    if(r.isPatchTask()){
                    	newTempFile = new File(newDir+File.separator+r.getPatchFileName());
                    }else{
                    	newTempFile = new File(newDir+File.separator+r.getFileName());
                    }
                    
                    try {
                        FileUtils.copyFile(tempDownloadFile, newTempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        tempDownloadFile.renameTo(newTempFile);
                    }

                    // delete from flash
                    FileUtil.deleteDownloadFileWithResult(tempDownloadFile);
                    //newFiletemp must exist here!
                    if(newTempFile.exists()) {
                        // The task's save path and save file move to the new directory, and for a
                        // patch task the patch save path moves too; the save file keeps the app
                        // file name.
                        r.setSavePath(newDir);
                        r.setSaveFile(new File(newDir+File.separator+r.getFileName()));
                        if(r.isPatchTask()) r.setPatchSavePath(newDir);
                        return processDownloading(r, listener);
                    } else {// what!!! why? try to rebuild file!
                        // If the copied file is missing, the task goes through
                        // deleteDownloadTask(DownloadTask) and is then recreated from scratch by
                        // createDownloadTaskForSmartTV, which reports its own failures.
                        deleteDownloadTask(r);
                        return createDownloadTaskForSmartTV(r, listener);
                    }
                } else {
                    print("Some error happens");
                    r.setState(DownloadContext.FAILED);
                    r.setErrorCode(9);//unknown error
                    reportDownloadFailed(r);
                    return 9;
                }
            } else {
                print("File not exists & to download new task.");
                //file not exist, and/or dirty file has been removed & re-create file.
                FileUtil.deleteDownloadFileWithResult(r.getSaveFile());
                FileUtil.deleteDownloadFileWithResult(r.getPatchSaveFile());
                //re create partList
                r.getParts().clear();
                deleteDownloadingThreadByTaskId(r.getTaskId());
                
                long fileSize = 0;
    			if(r.isPatchTask()){
    				fileSize = r.getPatchFileSize();
    			}else{
    				fileSize = r.getAppSize();
    			}
                
                long blockSize = (fileSize / r.getThreadSize()) + 1;
                
    			for(int i = 0; i < r.getThreadSize(); i ++) {
    				long downloadSize = blockSize;
    				if(i == r.getThreadSize() - 1) {
    					downloadSize = fileSize - i * blockSize;
    				}
    				Part part = new Part(i * blockSize, downloadSize, 0, r.getTaskId(), i + 1);
    				r.getParts().add(part);
                }
                
                print("______reCreate downloadTask's partList, part list size:" + r.getParts().size());
                insertDownloadingThread(r);
                String dir = EnvironmentService.getAppDownloadPathInSdcard(r);
                r.setSaveFile(new File(dir + File.separator + r.getFileName()));
                r.setSavePath(dir);
                return processDownloading(r, listener);
            }
        } else {
        	HiLog.d(TAG, "error space not availble. ");
            r.setState(DownloadContext.FAILED);
            r.setErrorCode(2);//no space in flash && sdcard
            reportDownloadFailed(r);
            return 2;
        }
    }
    
    /**
     * Internal space suffices when the bytes still to download plus LEFT_SPACE are less than free
     * space minus one full file size, so free space must exceed 2 × size − downloaded + 30 MiB.
     * Example: a 100 MiB app with 40 MiB done needs more than 190 MiB free. getPresetSpace is not
     * subtracted here, and the app size is used even for patch tasks.
     */
    private boolean isDataSpaceAvailable(DownloadTask r) {
        boolean dataSpaceAvailable = false;
  	    EnvironmentService myEnvironment = getEnvironmentService();
  	    long freeSpaceInFlash = myEnvironment.getAndroidDataAvailableMemorySize();
  	    long fileSize = r.getAppSize();
  	    if(fileSize - r.getDownloadSize() + LEFT_SPACE < freeSpaceInFlash - fileSize) {
  	    	dataSpaceAvailable = true;
  	    }else{
  	    	HiLog.d(TAG, "error isDataSpaceAvailable false: " + freeSpaceInFlash);
  	    }
  	    return dataSpaceAvailable;
    }
    
    /**
     * Applies the same rule as isDataSpaceAvailable to external free space, and returns false
     * whenever external storage is reported unavailable.
     */
    private boolean isSDCardSpaceAvailable(DownloadTask r) {
  	    boolean sdCardSpaceAvailable = false;
  	    long freeSpaceInSDcard = EnvironmentService.getAvailableExternalMemorySize();
  	    if(EnvironmentService.externalMemoryAvailable()) {
  	        long fileSize = r.getAppSize();
  	        if(fileSize - r.getDownloadSize() + LEFT_SPACE < freeSpaceInSDcard - fileSize) {
  	        	sdCardSpaceAvailable = true;
  	        }
  	    }
  	    if(!sdCardSpaceAvailable){
  	    	HiLog.d(TAG, "error isSDCardSpaceAvailable false: " + freeSpaceInSDcard);
  	    }
  	    return sdCardSpaceAvailable;
    }
    
    /**
     * Mirrors processDataModeDownload for a task saved on external storage. It continues in place
     * while external space suffices; otherwise it moves a usable file into the internal files
     * directory or rebuilds the parts there, and it fails with code 2 when neither side has room.
     * Only the save file is inspected here, not the patch file.
     */
    private int processSDCardModeDownload(DownloadTask r, PrepareDownloadListener listener) {
        boolean isDownloadFileExist = false;
        print("processSDCardModeDownload");
        //data_ext mode
        File file = r.getSaveFile();
        if(file.exists()) {
            long fileLen = file.length();
            if(fileLen >= r.getDownloadSize()) {
                // file is ok
                isDownloadFileExist = true;
                print("Download File right, isDownloadFileExist set to true!");
            } else {
                //file is dirty
                print("Download File length error, isDownloadFileExist set to false!");
            }
        }
        if(isSDCardSpaceAvailable(r)){
            return processDownloading(r, listener);
        } else  if(isDataSpaceAvailable(r)){
            // only move it from sdcard to flash
            if(isDownloadFileExist){
                File tempDownloadFile = r.getSaveFile();
                if(tempDownloadFile != null && tempDownloadFile.exists()){
                    String newDir = getContext().getFilesDir().toString();
                    File newTempFile = new File(newDir+File.separator+r.getFileName());
                    try {
                        FileUtils.copyFile(tempDownloadFile, newTempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        tempDownloadFile.renameTo(newTempFile);
                    }
                    
                    // delete it from sdcard
                    FileUtil.deleteDownloadFileWithResult(tempDownloadFile);
                    //file must exist here!
                    if(newTempFile.exists()) {
                        r.setSavePath(newDir);
                        r.setSaveFile(newTempFile);
                        return processDownloading(r, listener);
                    } else {//file not exist, rebuild the task
                        deleteDownloadTask(r);
                        return createDownloadTaskForSmartTV(r, listener);
                    }
                } else {
                    print("Some error happens");
                    r.setState(DownloadContext.FAILED);
                    r.setErrorCode(9); //unknown error
                    reportDownloadFailed(r);
                    return 9;
                }
            } else {
                print("File not exists & to download new task.");
                //file not exist, and/or dirty file has been removed & re-create file.
                FileUtil.deleteDownloadFileWithResult(r.getSaveFile());
                r.getParts().clear();
                deleteDownloadingThreadByTaskId(r.getTaskId());
                
                // The split uses the patch size for patch tasks, matching the other rebuild paths.
                long fileSize = r.isPatchTask()?r.getPatchFileSize():r.getAppSize();
                long blockSize = (fileSize / r.getThreadSize()) + 1;
                
    			for(int i = 0; i < r.getThreadSize(); i ++) {
    				long downloadSize = blockSize;
    				if(i == r.getThreadSize() - 1) {
    					downloadSize = fileSize - i * blockSize;
    				}
    				Part part = new Part(i * blockSize, downloadSize, 0, r.getTaskId(), i + 1);
    				r.getParts().add(part);
                }
                
                print("______reCreate downloadTask's partList, part list size:" + r.getParts().size());
                insertDownloadingThread(r);
                //create files successed: save real path&file to RAM
                String newDir = getContext().getFilesDir().toString();
                try {
                    //try to create file every time!
                    getContext().openFileOutput(r.getFileName(), Context.MODE_PRIVATE).close();
                    r.setSaveFile(getContext().getFileStreamPath(r.getFileName()));
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
                r.setSavePath(newDir);
                return processDownloading(r, listener);
            }
        } else {
            r.setState(DownloadContext.FAILED);
            r.setErrorCode(2); // no space in flash && sdcard
            reportDownloadFailed(r);
            return 2;
        }
    }
    
    /**
     * Queues one DownloadThread per part of the task. An empty part list is first rebuilt from the
     * file size and written to the database. Returns 0, or 17 for a MalformedURLException and 3
     * for any other exception; both failure cases first write the FAILED status to the database
     * and report it.
     */
    private int processDownloading(DownloadTask r, PrepareDownloadListener listener) {
    	 try {
    		 HiLog.d(TAG, "r.getParts().size():" + r.getParts().size());
    		 if(r.getParts().size() == 0){
				 long fileSize = 0;
		    	 if(r.isPatchTask()){
		    		fileSize = r.getPatchFileSize();
				 }else{
					fileSize = r.getAppSize();
				 }
				 long blockSize = (fileSize / r.getThreadSize()) + 1;
				 for(int i = 0; i < r.getThreadSize(); i ++) {
					long downloadSize = blockSize;
					if(i == r.getThreadSize() - 1) {
						downloadSize = fileSize - i * blockSize;
					}
					Part part = new Part(i * blockSize, downloadSize, 0, r.getTaskId(), i + 1);
					r.getParts().add(part);
				 }
				 HiCommonService.getInstance().getDownloadService().deleteDownloadingThreadByTaskId(r.getTaskId());
				 HiCommonService.getInstance().getDownloadService().insertDownloadingThread(r);
    		 }
    		 
			 if(DownloadThreadPool.getDownloadingNum() < DownloadThreadPool.DOWNLOADTASKNUM) {
				 r.setThreadStart(true);
			 }else{
				 r.setThreadStart(false); 
			 }
			 int i = 0;
			 // Unlike createDownloadTaskForSmartTV, this loop follows the actual part count rather
			 // than getThreadSize(), so a stored part list of any length is used as it is.
			 while(i < r.getParts().size()) {
				Part part = r.getParts().get(i);
				DownloadThread thread = new DownloadThread(this,r, part,listener);
		    	addDownloadThread(thread);
				i ++;
			 }
			
			 reportDownloadResume(r);
			 return 0;
         } catch (MalformedURLException e) {
        	 e.printStackTrace();
             r.setState(DownloadContext.FAILED);
             r.setErrorCode(17);//invalid download url;
             updateDownloadStatus(r.getTaskId(), r.getState().getStateValue(), r.getErrorCode(),null);
             print("_____update downloadTask error status in db succ!"+ e.toString());
             reportDownloadFailed(r);
             return 17;
         } catch (Exception e) {
             e.printStackTrace();
             // download error
             r.setState(DownloadContext.FAILED);
             r.setErrorCode(3); // other error
             updateDownloadStatus(r.getTaskId(), r.getState().getStateValue(), r.getErrorCode(),null);
             print("_____update downloadTask error status in db succ!"+ e.toString());
             reportDownloadFailed(r);
             return 3;
         }
    }

    /**
     * Resumes an existing task. It returns 0 at once for a task already Downloading or Finished,
     * then validates fields and the network, and branches on the storage mode FileUtil reports for
     * the save path. Mode 0 goes to processDataModeDownload and mode 1 to
     * processSDCardModeDownload; -1 deletes and recreates the task, and any other value fails with
     * code 9.
     */
    public int resumeDownloadTaskForSmartTV(DownloadTask task, PrepareDownloadListener listener) {
        if(task.getState() instanceof Downloading || task.getState() instanceof Finished) {
            //already in Downloading Queue, no use to download again!
            return 0;
        }
        print("GoInto resumeDownloadTaskForSmartTV(For SmartTV)");
        int statusCode = checkDownloadTask(task);
        if(statusCode != 0) {
            return statusCode;
        }
        statusCode = checkEnvironmentValid(task);
        if(statusCode != 0) {
            return statusCode;
        }
        int type = FileUtil.getAppDownloadMode(task.getSavePath());
        if(type == -1) {
            deleteDownloadTask(task);
            return createDownloadTaskForSmartTV(task, listener);
        }
        // re-check space for download
        if(type == 0) {
            //in internal flash. Data Mode
            task.setState(DownloadContext.DOWNLOADING);
            return processDataModeDownload(task, listener);
        } else if(type == 1) {
            // in sdcard. data_ext MODE
            task.setState(DownloadContext.DOWNLOADING);
            return processSDCardModeDownload(task, listener);
        } else {
            print("process error Download");
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(9);//unknown error
            reportDownloadFailed(task);
            return 9;
        }
    }
    
    /**
     * Each paused or failed task in DownloadContext goes through doDownloadTask, which resumes it
     * when it is found again by package name and version code; return codes are ignored.
     */
    @Override
    public void startAllDownloadTask() {
        //start all paused and failed tasks
        List<DownloadTask> tasklist = getDownloadContext().getPauseAndFailedTasks();
    	for(DownloadTask task : tasklist) {
            doDownloadTask(task);
        }
    }
    
	/**
	 * Does the same as startAllDownloadTask for a caller-supplied list; a null entry makes
	 * doDownloadTask return 9 without other effect.
	 */
	@Override
	public void startBatchDownloadTask(List<DownloadTask> tasklist) {
		 //start the given tasks
		for(DownloadTask task : tasklist) {
			doDownloadTask(task);
        }
	}
	
    /**
     * Pauses in memory, reports the pause, then writes the raw state value 1 with error code 0 and
     * size 0 to the database; null and Finished tasks are ignored.
     */
    @Override
    public void pauseDownloadTask(DownloadTask task) {
        if(task == null) return;
        
        if(task.getState() instanceof Finished) return;
        
        task.setState(DownloadContext.PAUSE);
        task.setSpeed(0);
        reportDownloadPause(task);
        
        getDbService().updateDownloadStatus(task.getTaskId(), 1, 0 , 0l);
        
        HiLog.d("DownloadThread", "DownloadThread: " + task.getState().toString());
    }
    
    /**
     * Pauses only the tasks DownloadContext lists as downloading, then updates the database in one
     * call rather than per task as pauseDownloadTask does.
     */
    @Override
    public void pauseAllDownloadTask() {
        List<DownloadTask> downloadingList = getDownloadContext().getDownloadingTasks();
        for(DownloadTask task : downloadingList) {
            task.setState(DownloadContext.PAUSE);
            task.setSpeed(0);
            reportDownloadPause(task);
        }
        // all downloading threads' status changed to pause in DB
        getDbService().updateDownloadingToPause();
    }
    
	/**
	 * Pauses upgrade downloads one by one, writing the same raw values as pauseDownloadTask for
	 * each task.
	 */
	@Override
	public void pauseAllUpgradeDownloadTask() {
		 List<DownloadTask> downloadingList = getDownloadContext().getUpgradeDownloadingTasks();
	     for(DownloadTask task : downloadingList) {
	            task.setState(DownloadContext.PAUSE);
	            task.setSpeed(0);
	            reportDownloadPause(task);
	            getDbService().updateDownloadStatus(task.getTaskId(), 1, 0 , 0l);
	     }
	}
    
    /**
     * Applies only to unfinished tasks. The cancel is reported before the database delete, and
     * DownloadContext removal and file deletion happen only if that delete succeeded; the file is
     * deleted asynchronously through the file-delete pool as a single file with mode 0.
     */
    @Override
    public void cancelDownloadTask(DownloadTask task) {
    	if(task == null) return;
        if(getDownloadContext().isDownloadTaskUnfinished(task)) {
            if(task.getState() instanceof Downloading) {
                task.setState(DownloadContext.PAUSE);
            }
           
            //remote callback cancel
            reportDownloadCancel(task);
            
            if(deleteDownloadingThreadAndDownloadTask(task.getTaskId())) {
                print("******cancelSingleDownloadTask: deleteDownloadingThreadAndDownloadTask for downloadTask(appName:" + task.getAppName() + ") succ!");

                print("******Next to remove downloadTask(appName:" + task.getAppName() + ") from downloadContext List and delete its File on disk!");
                getDownloadContext().removeDownloadTask(task.getTaskId());
                FileDeleteThread thread0 = new FileDeleteThread(task.getSaveFile(), null, 0);
		    	addFileDeleteThread(thread0);
                print("******cancelSingleDownloadTask for " + task.getAppName() + " exec succ!");
                print("-----------------------------------------------------------");
            } else {
                print("******cancelSingleDownloadTask: deleteDownloadingThreadAndDownloadTask for downloadTask(appName:" + task.getAppName() + ") Fail! Exit!!!");
            }
        }
    }
    
    /**
     * Batch form of cancelDownloadTask that does not check whether each task is unfinished. The
     * save files of successfully deleted tasks are collected into one FileDeleteThread with mode
     * 1, which is queued once after the loop; a null or empty list does nothing.
     */
    public void batchCancelDownloadTask(List<DownloadTask> taskList) {
    	if(taskList != null && taskList.size() > 0) {
            List<File> delDownloadFileList = new ArrayList<>();// file list
            for(DownloadTask task : taskList) {
                if(task.getState() instanceof Downloading) {
                    task.setState(DownloadContext.PAUSE);
                }
                //remote callback cancel
                reportDownloadCancel(task);
                if(deleteDownloadingThreadAndDownloadTask(task.getTaskId())){
                    print("******cancelDownloadTask: deleteDownloadingThreadAndDownloadTask for downloadTask(appName:" + task.getAppName() + ") succ!");
                    getDownloadContext().removeDownloadTask(task.getTaskId());
                    
                    delDownloadFileList.add(task.getSaveFile());
                    print("******cancelDownloadTask for " + task.getAppName() + " exec succ! file:"+task.getSaveFile().getPath());
                    print("----------------------------------------------------------");
                } else {
                	print("******cancelDownloadTask: deleteDownloadingThreadAndDownloadTask for downloadTask(appName:" + task.getAppName() + ") Fail! Exit!!!");
                }
            }
            if(delDownloadFileList.size() > 0) {
                print("delDownloadFileList Size:" + delDownloadFileList.size());
                FileDeleteThread fdThread1 = new FileDeleteThread(null,delDownloadFileList,1); 
                addFileDeleteThread(fdThread1);
            }
        }
    }
    
    /**
     * Cancels each task DownloadContext reports as unfinished, through the batch path.
     */
    @Override
    public void CancelAllDownloadTask() {
        List<DownloadTask> unfinishedList = getDownloadContext().getUnfinishedTasks();
        batchCancelDownloadTask(unfinishedList);
    }
    
	@Override
	public void CancelAllUpgradeDownloadTask() {
		List<DownloadTask> unfinishedList = getDownloadContext().getUnfinishedUpgradeTasks();
        batchCancelDownloadTask(unfinishedList);
	}
    
    /**
     * Removes a task and its files: pauses it if active, reports a cancel, then deletes by id
     * through deleteDownloadTask(long). On success, the save file is queued for deletion, plus the
     * patch file for patch tasks or, for video tasks, each file in the save directory whose name
     * starts with the task's file name.
     */
    @Override
    public void deleteDownloadTask(DownloadTask task) {
    	if(task == null) return;
        if(task.getState() instanceof Downloading) {
            task.setState(DownloadContext.PAUSE);
        }
        //remote callback report
        reportDownloadCancel(task);
        if(deleteDownloadTask(task.getTaskId())) {
            print("??????deleteSingleDownloadTask: delete DownloadTask in db for " + task.getAppName() + " succ!");
            
            FileDeleteThread fdThread3 = new FileDeleteThread(task.getSaveFile(), null, 0);
	    	addFileDeleteThread(fdThread3);
	    	
	    	if(task.isPatchTask()){
	    		FileDeleteThread fdThread4 = new FileDeleteThread(task.getPatchSaveFile(), null, 0);
		    	addFileDeleteThread(fdThread4);
	    	}else{
	    		if(CommonTools.isVideoTask(task)){
	    			File f = new File(task.getSavePath());
	    			if(f.exists()){
	    				File[] files = f.listFiles();
	    				if(files!=null&&files.length > 0){
	    					List<File> delDownloadFileList1 = new ArrayList<File>();
	    					boolean hasExtraFile = false;
	    					for(int i = 0; i < files.length; i ++){
	    						// Example: with file name "a.mp4", the files "a.mp4" and "a.mp4.1"
	    						// match the prefix test and are queued, while "b.mp4" is kept.
	    						if(files[i].getName().startsWith(task.getFileName())){
	    							delDownloadFileList1.add(files[i]);
	    							hasExtraFile = true;
	    						}
	    					}
	    					if(hasExtraFile){
	    						FileDeleteThread fdThread2 = new FileDeleteThread(task.getSaveFile(), delDownloadFileList1, 1);
	    				    	addFileDeleteThread(fdThread2);
	    					}
	    				}
	    			}	
	    		}
	    	}
            
            print("******deleteSingleDownloadTask for " + task.getAppName() + " exec succ!");
        } else {
        	print("??????deleteSingleDownloadTask: delete DownloadTask in db for " + task.getAppName() + " fail! deleteDownloadTask exec fail!!!");
        }
    }
    
    /**
     * Only Finished tasks are deleted; unfinished ones in the list are skipped, so
     * deleteAllDownloadTask and deleteAllUpgradeDownloadTask leave paused or running downloads in
     * place.
     */
    public void batchDeleteDownloadTask(List<DownloadTask> taskList) {
    	if(taskList != null && taskList.size() > 0) {
            for(DownloadTask task : taskList) {
                 if(task.getState() instanceof Finished) {
                     deleteDownloadTask(task);
                 }
            }
        } 
    }
    
    @Override
    public void deleteAllDownloadTask() {
        List<DownloadTask> allList = getDownloadContext().getAllTasks();
        batchDeleteDownloadTask(allList);
    }
    
	@Override
	public void deleteAllUpgradeDownloadTask() {
		List<DownloadTask> allList = getDownloadContext().getUpgradeFinishedTasks();
        batchDeleteDownloadTask(allList);
	}
    
    /**
     * Called with an installed package's name and version. When a finished record matches, it is
     * deleted with its files; otherwise only a log line is written.
     */
    @Override
    public void deleteDownloadTaskAfterInstall(String packName, String apkVersion) {
        DownloadTask task = getFinishedDownloadTaskByPackNameAndVersionCode(packName, apkVersion);
        if(task != null) {
            print("!!!!!!!!!!!!DownloadTask is not null! TaskId:" + task.getTaskId());
            deleteDownloadTask(task);
        } else {
            print("!!!!!!!!!!!!***Install delete:DownloadTask is null!");
        }
    }
        
    /**
     * add downloadThread into downloadPool Queue 
     * @param thread, downloadThread
     */
    private void addDownloadThread(DownloadThread thread) {
        DownloadThreadPool.addTask(thread);
    }
    
    /**
     * add delete thread into fileDeletePool Queue 
     * @param thread, deletThread
     */
    private void addFileDeleteThread(FileDeleteThread thread) {
        DownloadThreadPool.addFileDeleteTask(thread);
    }

    /**
     * Info-level log under TAG through HiLog, with the third argument passed as 1 for every
     * message from this class.
     */
    private static void print(String msg) {
        HiLog.i(TAG, msg, 1);
    }
    
    private static void printCheck(String msg) {
    	HiLog.i("downloadCheck", msg);
    }
}
