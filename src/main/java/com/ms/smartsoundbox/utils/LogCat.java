/*
 * Captures this process's system log output into a timestamped file on external storage. The first
 * call to getInstance builds the single instance: init picks the folder and file name, the pid is
 * stored, and logCat starts a shell pipeline. A background thread then appends that pipeline's
 * output to the file until the stream ends. Later calls return the same instance and ignore their
 * argument.
 */
package com.ms.smartsoundbox.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogCat {

    private   static String TAG  = LogCat.class.getSimpleName();
    private static int pid;
    private static LogCat mInstance;
    private static String logPath;
    private static File file;
    private static File fileLog;
    private static FileOutputStream fos;
    private static BufferedWriter bw;
    /**
     * Formats the moment init runs into the file name, giving names of the form
     * log_yyyy-MM-dd_HH-mm-ss.log.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static Date date = new Date();

    /**
     * Only picks the target, creating the folder if it is absent; the log file itself is created
     * later, when the writer thread opens it in append mode.
     */
    void init(){
    	file = new File(Environment.getExternalStorageDirectory(),"LogFly2AiBox");
    	if(!file.exists()){
    		file.mkdir();
    	}
        String fileName = "log_" + dateFormat.format(new Date()) + ".log";
        fileLog = new File(file, fileName);
    }

    public static LogCat getInstance(int pidTemp) {
        if (mInstance == null) {
            mInstance = new LogCat();
            mInstance.init();
            // Set before logCat runs because the pid is read when the grep command is built.
            pid=pidTemp;
            mInstance.logCat();
        }
        return mInstance;
    }

    private void logCat(){

    	Log.d(TAG, "logCat");
        try {
            // Clears the existing log buffer first, so the file holds only lines written after
            // capture begins.
            Runtime.getRuntime().exec("logcat -c");
            // Runs through sh so the pipe works; grep keeps only lines whose text contains the pid
            // digits.
            final Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", "logcat -v threadtime | grep " + pid});
            final InputStream logcatInput = process.getInputStream();
            new Thread(){
                @Override
                public void run() {
                    try {
                        fos = new FileOutputStream(fileLog,true);
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // Flushes after each chunk of up to 1024 bytes, so the file keeps up with
                        // the output; the loop ends only when the pipeline's output closes or a
                        // read fails.
                        while (-1 != (bytesRead = logcatInput.read(buffer))) {
                            fos.write(buffer, 0, bytesRead);
                            fos.flush();
                        }
                    } catch (Exception e) {
                        Log.d("writelog", "read logcat process failed. message: " + e.getMessage());
                    }finally{
                        // fos is a static field, so it is reset to null once closed.
                        if (null != fos) {
                            try {
                                fos.close();
                                fos = null;
                            } catch (IOException e) {
                            }
                        }
                        try {
                            logcatInput.close();
                        } catch (IOException e) {
                        }
                        process.destroy();
                    }
                }
            }.start();

        } catch (Exception e) {
            Log.d("writelog", "open logcat process failed. message: " + e.getMessage());
        }
    }
}
