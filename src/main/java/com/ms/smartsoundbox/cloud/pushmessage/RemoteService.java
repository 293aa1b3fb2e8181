/*
 * Android service that keeps push messaging running. A background HandlerThread handles INIT and
 * RELEASE requests one at a time to start and stop PushMsgManager. Each onStartCommand queues an
 * INIT, which first releases any manager already held. onDestroy queues a RELEASE and quits the
 * looper safely. The service subscribes to EventBusMessagePushException and answers it with an
 * immediate RELEASE followed by an INIT six seconds later. On Android 8.0 and above it runs in the
 * foreground with a notification on its own channel.
 */
package com.ms.smartsoundbox.cloud.pushmessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ms.smartsoundbox.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteService extends Service {

    private static final String TAG = RemoteService.class.getSimpleName();
    /**
     * Every init and release runs on this handler's background looper, so they happen in the order
     * they were queued.
     */
    private ServiceHandler handler;
    private Looper looper;
    private static final int INIT = 1;
    private static final int RELEASE = 2;

    private PushMsgManager mMsgInstance;

    public RemoteService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        //start a new thread
        HandlerThread handlerThread = new HandlerThread("RemoteServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new ServiceHandler(looper);



        //android8.0以上需要添加如下配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //必须要设置channelId
            NotificationChannel channel =
                    new NotificationChannel("SOUND_BOX_CHANNEL_ID_1", "SOUND_BOX_REMOVESERVICE", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "SOUND_BOX_CHANNEL_ID_1").build();
            // On Android 8.0 and above, startForeground with this channel's notification keeps the
            // started service in the foreground.
            startForeground(1, notification);
        }

        // Paired with the unregister in onDestroy; without it onMessageEvent would never receive
        // push thread failures.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // this method is main thread
        int status = super.onStartCommand(intent, flags, startId);
        // onStartCommand runs on the main thread and only queues the INIT, so repeated start
        // commands each trigger a full release and init.
        Message message = handler.obtainMessage();
        message.what = INIT;
        handler.sendMessage(message);

        return status;
    }

    @Override
    public void onDestroy() {
        Message message = handler.obtainMessage();
        message.what = RELEASE;
        handler.sendMessage(message);
        // quitSafely still delivers the RELEASE queued just above, but drops a delayed INIT from
        // onMessageEvent that is not yet due.
        looper.quitSafely();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and works only as a started service.
        return null;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case INIT: //初始化
                    // A repeated INIT releases the held manager first, so init always runs from a
                    // released state.
                    if(mMsgInstance != null){
                        releaseMsgPush();
                    }
                    init();
                    break;

                case RELEASE:
                    releaseMsgPush();
                    break;

                default:
                    break;
            }
        }
    }

    private void init() {
        Logger.d(TAG, "-----PushMsgManager---init");

        // Passes the application context, although only the first getInstance call stores a
        // context.
        mMsgInstance = PushMsgManager.getInstance(getApplicationContext());
        mMsgInstance.init();
    }

    private void releaseMsgPush() {
        if (mMsgInstance != null) {
            Logger.d(TAG, "-----PushMsgManager---release");
            // Nulling the reference makes a second RELEASE a no-op.
            mMsgInstance.release();
            mMsgInstance = null;
        }
    }

    /**
     * ASYNC delivery runs this on an EventBus background thread, so it only queues messages and
     * leaves the real work to the handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(EventBusMessagePushException event) {
        Logger.d(TAG, "Exception for push thread : " + event);

        // 重启推送线程服务
        Message message = handler.obtainMessage();
        message.what = RELEASE;
        handler.sendMessage(message);

        Logger.d(TAG, "restart pushMsgManager after 6 seconds !");
        message = handler.obtainMessage();
        message.what = INIT;
        // The 6000 ms delay means the RELEASE above is handled first, and the new INIT starts
        // about six seconds later.
        handler.sendMessageDelayed(message, 6000);
    }
}
