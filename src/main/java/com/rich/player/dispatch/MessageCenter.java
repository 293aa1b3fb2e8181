package com.rich.player.dispatch;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播放器线程调度中心，在单独的 HandlerThread 上执行 post 过来的 Runnable
 */

public class MessageCenter {

    private static volatile MessageCenter instance;
    private HandlerThread thread;
    private Handler handler;
    /**
     * startThread runs once per instance, so the thread name always ends in 0.
     */
    private AtomicInteger threadCounter = new AtomicInteger(0);

    public static MessageCenter getInstance(){
        if(instance == null){
            synchronized (MessageCenter.class){
                if(instance == null){
                    instance = new MessageCenter();
                    return instance;
                }
            }
        }
        return instance;
    }

    private MessageCenter(){
        startThread();
    }

    private void startThread() {
        // handler is assigned here once the looper exists (getLooper waits for it), so post and
        // removeCallback work as soon as the constructor returns.
        thread = new HandlerThread("PlayMsgCenter" + threadCounter.getAndAdd(1)){
            @Override
            public void run() {
                // super.run() loops until the looper quits, so onLooperReady runs only after the
                // message loop ends.
                super.run();
                onLooperReady();
            }
        };
        thread.start();
        handler = new Handler(thread.getLooper());
    }


    /**
     * use for removing task
     * @param runnable
     */
    public void removeCallback(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * 消息循环结束后调用
     * */
    public void onLooperReady(){

    }

    /**
     * 发布任务
     * @param runnable
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
