/*
 * Starts background HTTP tasks for payment actions chosen by name. A static table maps each action
 * key to a ChcaHttpTask subclass; both send methods create a fresh task through its no-argument
 * constructor, give it the caller's Handler, and run it with the request parameters.
 */
package com.zalmevik.hiphone.payment.servermanager;

import android.os.Handler;

import com.zalmevik.hiphone.payment.request.ChcaHttpTask;
import com.zalmevik.hiphone.payment.request.CheckMd5ResultTask;
import com.zalmevik.hiphone.payment.request.GetCardPayInfoTask;
import com.zalmevik.hiphone.payment.request.UpLoadTradeInfoTask;
import com.zalmevik.hiphone.payment.util.PayLog;

import java.util.HashMap;
import java.util.concurrent.Executors;

public class PaymentHttpHandler {
    private static PaymentHttpHandler instance;
    public static final String TAG = "ChcaHttpTaskManager";

    /**
     * Filled once in the static block; its keys are the only actionType values that do anything,
     * and an unknown key makes both send methods return silently.
     */
    private static HashMap<String, Class<? extends ChcaHttpTask>> taskMap;

    static {
        taskMap = new HashMap<String, Class<? extends ChcaHttpTask>>();
        taskMap.put("Md5Verification",
                CheckMd5ResultTask.class);
        taskMap.put("UploadTradeInfo",
                UpLoadTradeInfoTask.class);
        taskMap.put("GetCardPayInfo",
                GetCardPayInfoTask.class);
    }

    private PaymentHttpHandler() {
    }

    /**
     * Lazily creates the single instance under a class lock; the handler keeps no per-request
     * state.
     */
    public static PaymentHttpHandler getInstance() {
        if (instance == null) {
            synchronized (PaymentHttpHandler.class) {
                if (instance == null) {
                    instance = new PaymentHttpHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new cached thread pool for its task. Any failure to create or start the
     * task is printed and swallowed, so the caller gets no exception from here.
     */
    public void sendRequest(Handler handler, String actionType,
                            HashMap<String, String> paramsMap) {
        PayLog.d(TAG, "sendRequest() called");
        Class<? extends ChcaHttpTask> taskClass = taskMap.get(actionType);
        if (taskClass != null) {
            try {
                ChcaHttpTask task = taskClass.newInstance();
                task.setTaskInfo(handler);
                task.executeOnExecutor(Executors.newCachedThreadPool(), paramsMap);
                PayLog.d(TAG, "After HttpTask executed");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as sendRequest, except the index is passed to setTaskInfo together with the
     * handler.
     */
    public void sendRequestWithIndex(Handler handler, int index,
                                     String actionType, HashMap<String, String> paramsMap) {
        PayLog.d(TAG, "sendRequestWithIndex() called");
        Class<? extends ChcaHttpTask> taskClass = taskMap.get(actionType);
        if (taskClass != null) {
            try {
                ChcaHttpTask task = taskClass.newInstance();
                task.setTaskInfo(handler, index);
                task.executeOnExecutor(Executors.newCachedThreadPool(), paramsMap);
                PayLog.d(TAG, "After HttpTask executed");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
