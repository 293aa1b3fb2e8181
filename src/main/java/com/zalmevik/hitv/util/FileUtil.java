/*
 * Deletes download part files and folders with timed retries, measures bytes stored under a path,
 * builds file names from a URL or an id, and changes file modes by running shell commands. Every
 * delete path ends in deleteDownloadFile, which walks directories depth-first so contents go
 * before their parent. The command helpers start a child process and wait for it. They then pass
 * it to closeAllStream, processDestroy and killProcess, which close its three streams and kill it
 * by pid if it is still running or exited non-zero. Failures are mostly logged through print
 * rather than thrown.
 */
package com.zalmevik.hitv.util;

import android.os.FileUtils;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil
{
    private static final String TAG = "FileUtil";

    /**
     * Each part's path is the task's save path plus separator plus part name. A plain delete is
     * tried first, and only a refusal falls back to the retrying, recursive deleteDownloadFile.
     * Missing parts are skipped.
     */
    public static void deletePartFiles(DownloadTask downloadTask)
    {
        for(Part part : downloadTask.getParts())
        {
            File file = new File(getPartFilePath(downloadTask,part));
            if(file.exists())
            {
                boolean isDeleted =  file.delete();
                if(!isDeleted)
                {
                    deleteDownloadFile(file);
                }
            }
        }
    }
    
    /**
     * Null or missing input is ignored. Directory contents are removed first, because File.delete
     * refuses a folder that still holds entries.
     */
    public static void deleteDownloadFile(File file)
    {
        if(file != null && file.exists())
        {
            try
            {
                // 如果是一个文件夹，遍历删除文件夹里的文件，最后删除该文件夹
                boolean isDir = file.isDirectory();
                if(isDir)
                {
                    print("******delFile.delete() delete Directory :" + file.getAbsolutePath());
                    File[] files = file.listFiles();
                    if(files != null)
                    {
                        for(int i = 0; i < files.length; i++)
                        {
                            FileUtil.deleteDownloadFile(files[i]);
                        }
                    }
                }
                
                // 删除可能一次不成功，最多尝试3次
                int retryTimes = 0;
                // The loop runs for retryTimes 0, 1 and 2, so there are at most three delete
                // calls. Each failure sleeps 600 ms, including the last, so a file that never goes
                // costs about 1.8 s. The loop ends when retryTimes reaches 3.
                while(retryTimes <= 2)
                {
                    if(file.delete())
                    {
                        print("******delFile.delete() exec successfully! DelteFile:" + file.getAbsolutePath());
                        break;
                    }
                    else
                    {
                        retryTimes++;
                        print("******delFile.delete() return false! RetryTimes:" + retryTimes + "**********");
                        Thread.sleep(600);
                    }
                    
                    if(retryTimes == 3)
                    {
                        print("*******delFile.delete() return false and try 3 times! Delete Failed!");
                    }
                }
            }
            catch (Exception e)
            {
                // An interrupted sleep or a SecurityException ends up here, and the file is left
                // in place.
                e.printStackTrace();
                print("--------Exception happans in deleteDownloadFile function! Reason:" + e.toString());
                print("--------Quit for deleteDownloadFile------------");
            }
        }    
    }
    
    /**
     * Unlike deleteDownloadFile it does not descend into directories, so a folder must already be
     * empty. A missing file counts as success. file must not be null, since exists() is called on
     * it directly.
     */
    public static boolean deleteDownloadFileWithResult(File file)
    {
        if(!file.exists())
            return true;
        
        try
        {
            // 删除可能一次不成功，最多尝试6次
            int retryTimes = 0;
            // Up to six attempts (retryTimes 0 to 5) with 600 ms after each failure, so a stubborn
            // file takes about 3.6 s before false is returned.
            while((retryTimes <= 5))
            {
                if(file.delete())
                {
                    print("******delFile.delete() exec successfully! DelteFile:" + file.getAbsolutePath());
                    return true;
                }
                else
                {
                    retryTimes++;
                    print("******delFile.delete() return false! RetryTimes:" + retryTimes + "**********");
                    Thread.sleep(600);
                }
            }
            print("*******delFile.delete() return false and try 3 times! Delete Failed!");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            print("--------Exception happans in deleteDownloadFile function! Reason:" + e.toString());
            print("--------Quit for deleteDownloadFile------------");
        }
        
        return false;
    }
    
    /**
     * Returns the text after the last slash, e.g. "dir/a/b.apk" gives "b.apk". Input with no slash
     * gets the CalculateDate.today().getTime() value as text instead.
     */
    public static String getFileName(String url)
    {
        if(url.indexOf("/") != -1)
        {
            return url.substring(url.lastIndexOf("/") + 1, url.length()); 
        }
        else
        {
            return String.valueOf(CalculateDate.today().getTime());
        }
    }
    
    /**
     * Joins the id and the CalculateDate.today().getTime() value with no separator, e.g. id 42 and
     * value 1000 give "421000".
     */
    public static String getFileName(long id)
    {
        return String.valueOf(id) + String.valueOf(CalculateDate.today().getTime());
    }

    public static String  getPartFilePath(DownloadTask downloadTask,Part part)
    {
        return downloadTask.getSavePath() + File.separator + part.getPartName() ;
    }
    
    /**
     * A plain file gives its own length and a missing path gives -1. A directory sums its children
     * recursively, and counts as 0 if listFiles returns null.
     */
    public static long getFileSizeInDir(File dir)
    {
        if(dir.exists())
        {
            if(!dir.isFile())
            {
                File []flist = dir.listFiles();
                long fileSize = 0;
                if(flist == null)
                {
                    return fileSize;
                }
                for(File file: flist)
                {
                    fileSize += getFileSizeInDir(file);
                }
                return fileSize;
            }
            else
            {
                return dir.length();
            }
        }
        return -1;
    }
    
    /**
     * Same walk as getFileSizeInDir, except entries with an empty name are skipped and add
     * nothing.
     */
    public static long getAppDownloadSizeInDir(File dir)
    {
        if(dir.exists())
        {
            if(!dir.isFile())
            {
                File []flist = dir.listFiles();
                long fileSize = 0;
                if(flist == null)
                {
                    return fileSize;
                }
                for(File file: flist)
                {
                    if(file.getName() != null && !file.getName().equals("")){
                        fileSize += getAppDownloadSizeInDir(file);
                    }
                }
                return fileSize;
            }
            else
            {
                return dir.length();
            }
        }
        return -1;
    }
    
    
    /**
     * attrib is the whole command text placed before the path, e.g. attrib "chmod 777" and dirPath
     * "/x/y" run "chmod 777 /x/y". The outcome is only logged, and nothing runs if the path does
     * not exist.
     */
    public static void changeMode(String dirPath, String attrib)
    {
    	FileUtil.print("==================chmod dir path: " + dirPath);
    	
    	File dir = new File(dirPath);
    	Runtime runtime = null;
    	Process p = null;
    	if(dir.exists())
    	{
    		try
        	{
    			runtime = Runtime.getRuntime();
    			p = runtime.exec(attrib + " " + dirPath);
    			
    			// Blocks this thread until the command ends; exit code 0 counts as success.
    			int res = p.waitFor();
    			if (res == 0) 
    			{
    				FileUtil.print("==================chmod " + dirPath + "(" + attrib + ") succ!!!"); 
    			}
    			else
    			{
    				FileUtil.print("==================chmod " + dirPath + "(" + attrib + ") failed!!!");
    			}
        	}
        	catch (Exception e)
            {
    			e.printStackTrace();
    			FileUtil.print("===============chmod " + dirPath + "(" + attrib + ") exception! Reason:" + e.toString());
            }
    		finally
    		{
    			// Runs whatever happened, so the child's streams are closed and the process
    			// destroyed before returning.
    			if(p != null)
    			{
    				closeAllStream(p);
    				p.destroy();
    			}
    		}
    	}
    	else
    	{
    		print("================changeMode dir(" + dirPath + ") failed, File/Dir not exist!");
    	}	
    }
    
    
    /**
     * 为文件添加读写执行权限
     * @param file 文件
     * @return 文件为null时返回false，否则返回true
     */
    public static boolean chmodFile(File file) 
    {
        if (file == null) {
            return false;
        }
        Process process = null;
        try {
            String cmd = "chmod 775 " + file.getAbsolutePath();
            process = Runtime.getRuntime().exec(cmd);
            if(process.waitFor() == 0){
            	print("chmod success");
            }else{
            	print("chmod fail & begin to use setPermissions");
            	// 0775
            	FileUtils.setPermissions(file.getAbsolutePath(), 509, -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 0775
            FileUtils.setPermissions(file.getAbsolutePath(), 509, -1, -1);
            return true;
        } finally {
            // After a clean exit 0, processDestroy leaves the process alone. Otherwise it closes
            // the streams and kills the pid.
            if (process != null) {
                try {
                	processDestroy(process);
                } catch (Exception e) {
                	print( "Unexpected error - " + e.getMessage());
                }
            }
        }
        return true;
    }
	 
	/**
     * 结束进程，失败时销毁Process
     * @param process 进程
     */
	public static void killProcess(Process process){
		// A pid of 0 means the toString text could not be parsed, and then nothing is killed or
		// destroyed. destroy() is used only when killProcess itself throws.
		int pid =getProcessId(process.toString());
		 if(pid==0)
			 return;
		 try {
			 android.os.Process.killProcess(pid);
		 } catch (Exception eRemove) {
	    	 try {
	    		 process.destroy();
	    	 } catch (Exception eDestroy) {
	    	 }
		 }
	}
	
	/**
     * 根据Process字符串获取进程id
     * @param s Process的字符串
     * @return 进程id，解析失败返回0
     */
	public static int   getProcessId(String s)   {   
		 try  {   
			 // Takes the text between the first "=" and the first "]", e.g. "X[pid=1234]" gives
			 // 1234. A missing character, reversed order or non-numeric text throws and yields 0.
			 int  i  =   Integer.parseInt(s.substring(s.indexOf("=")+1,s.indexOf("]")).trim());
			 return  i;   
		 }  catch (Exception e)  {   
		 }   
		 return   0;   
	}   
    
	
	/**
     * 关闭进程的输入、错误和输出流
     * @param process 进程
     */
	public static void closeAllStream(Process process){
		// Each stream is closed in its own try, so one failing close does not stop the others.
		try{
			InputStream errorStream =process.getInputStream();
			if(null != errorStream){
				errorStream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
        try{
        	InputStream errorStream =process.getErrorStream();
			if(null != errorStream){
				 errorStream.close();
			}
		}catch(Exception e){
			 e.printStackTrace();
		}
		
		try{
			OutputStream out=process.getOutputStream();
			if(null != out){
			 	out.close();
			}
		}catch(Exception e){
			 e.printStackTrace();
		}
	}
	
	/**
     * 进程未结束或返回值非0时关闭流和杀死进程
     * @param process 进程
     */
	public static void processDestroy(Process process){
		try{
			if(null != process){
				// exitValue throws while the process is still running, which leaves flag false. A
				// running process, or one that exited non-zero, has its streams closed and is
				// killed.
				boolean flag=false;
				int p=0;
				try{
					p=process.exitValue();
					flag=true;
				}catch(Exception e){
					flag=false;
					 
				}
				if(p!=0||flag==false){
					closeAllStream(process);
					killProcess(process);
				}
			}
		}catch(Exception e){
			closeAllStream(process);
			killProcess(process);
		}
	}
	
	/**
     * 在子线程中关闭流和结束进程
     * @param process 进程
     */
	public static void asyncProcessDestroy(final Process process){
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				processDestroy(process);
			}
		});
		// Being a daemon, the thread does not keep the JVM alive, and the caller never waits for
		// the cleanup.
		t.setDaemon(true);
		t.start();	
	}
	
	/**
     * 获取应用下载路径类型
     * 0 表示data/data目录
     * 1 表示sd卡目录
     * -1未找到
     * @param path 下载路径
     * @return 下载路径类型
     */
    public static int getAppDownloadMode(String path)
    {  
    	int mode = -1;
    	File file = null;
	   	try
	   	{
	   		// If the context lookup fails, file stays null and only the literal "/data/data/" test
	   		// applies.
	   		file = HiCommonService.getInstance().getContext().getFilesDir();
	   	}
	   	catch(Exception e)
	   	{
	   		e.printStackTrace();
	   	}
	   	
	   	//首先判断是否是data/data下的
	   	if (path.indexOf("/data/data/") < 0 && (file == null || path.indexOf(file.getAbsolutePath()) < 0))
	   	{
	   		//如果不是判断是否是sd卡
   			if ((path.indexOf("/mnt") >= 0) || (path.indexOf("/HitvAppStore/download") >= 0) || (path.indexOf("/HitvAppStore/tsdownload") >= 0))
	   		{
	   			// All tests are plain substring matches anywhere in the path, e.g.
	   			// "/mnt/sdcard/app.apk" gives 1.
	   			mode = 1;
	   		}
	   	}
	   	else
	   	{
	   		// Internal-storage tests run first, so a path matching both rule sets is reported as
	   		// 0.
	   		mode = 0;
	   	}
    	return mode;
    }
    
    private static void print(String s)
    {
        HiLog.i(TAG, s);
    }
}
