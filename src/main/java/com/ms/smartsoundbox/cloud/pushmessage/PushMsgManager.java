/*
 * Singleton that owns the push thread and routes the messages it receives. init() moves the work
 * to a pool thread. There initInternal gets the server address, port and channels from
 * SmartHomeMgrJhl, builds PushMessageParams with the sign-on token, and starts a MessagePushThread
 * that uses this object as its callback. initInternal and release are synchronized on the
 * instance, so they never interleave. Params are cached while the sign-on token stays the same,
 * and a live thread whose token still matches is kept rather than restarted. callback()
 * Base64-decodes each message, applies status updates meant for the local wifi ID, and reposts
 * them on EventBus.
 */
package com.ms.smartsoundbox.cloud.pushmessage;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.smarthome.sdk.bean.wgapi.MsgAndChannelsReplay;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.SelfGenMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PushMsgManager implements NgxPushCallback {

    /**
     * The current push thread, replaced on every restart; threadNum gives each new thread a
     * distinct name such as "MessagePushThread0", "MessagePushThread1".
     */
    public MessagePushThread mMsgPushThread;
    private PushMessageParams mPushMessageParams = null;

    /**
     * Holds the application context weakly; callback() uses it to look up SmartHomeMgrJhl.
     */
    private WeakReference<Context> mContextRef;
    private static int threadNum = 0;

    private final static String TAG = PushMsgManager.class.getSimpleName();

    /**
     * Only the first call stores the application context and fetches SmartHomeMgrJhl; later calls
     * return the same instance whatever context they pass.
     */
    public static PushMsgManager getInstance(@NonNull Context context) {
        if (SingletonHolder.instance.mContextRef == null) {
            SingletonHolder.instance.mContextRef = new WeakReference<Context>(context.getApplicationContext());
            SingletonHolder.instance.getSmartHomeMgr(context);
        }
        return SingletonHolder.instance;
    }

    private PushMsgManager() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization keeps that creation single.
     */
    private static class SingletonHolder {
        private static PushMsgManager instance = new PushMsgManager();
    }

    private SmartHomeMgrJhl smartHomeMgrJhl;

    private void getSmartHomeMgr(Context context) {
        smartHomeMgrJhl = SmartHomeMgrJhl.getInstance(context);
    }

    // 初始化消息推送Param
    public void init() {
        Logger.d(TAG, " init");
        // Runs initInternal on a pool thread, so the sign-on checks and the SmartHomeMgrJhl
        // queries do not block the caller.
        ThreadPoolFactory.getPool().submit(initTask);
    }

    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            initInternal();
        }
    };

    private synchronized void initInternal() {
        Logger.d(TAG, " initInternal start with  param:  " + mPushMessageParams);

        // When sign-on info or its token is missing, initialization returns without building
        // params or starting a thread.
        if (SignonManager.getInstance().getSingonInfo() == null) {
            Logger.e(TAG, "signon info null");
            return;
        }

        String token = SignonManager.getInstance().getSingonInfo().getToken();
        if (token == null) {
            Logger.e(TAG, "token null");
            return;
        }

        // If the token changed since the params were built, the cached params are dropped, so
        // params and a thread are built again for the new token.
        if (mPushMessageParams != null && !token.equals(mPushMessageParams.getToken())) {
            mPushMessageParams = null;
        }

        if (mPushMessageParams == null) {
            smartHomeMgrJhl.refreshfToken();
            MsgAndChannelsReplay listReplay = smartHomeMgrJhl.getPushMgrInitParam();

            Logger.i(TAG, "listReplay: " + listReplay);

            String ip = null;
            String portStr = null;
            int port = 0;
            List<String> channels = null;
            // ip, port and channels are filled only when the reply exists, has no error info and
            // its status is "0". For example, status "1" leaves portStr null, so
            // Integer.parseInt(null) throws below and init returns with no thread.
            if ((listReplay != null) && (listReplay.getErrorInfo() == null)) {
                if (listReplay.getStatus().equals("0")) {
                    ip = listReplay.getPushServerIp();
                    portStr = listReplay.getPushServerPort();
                    channels = listReplay.getPushChannels();
                }
            }

            Logger.d(TAG, " ip:" + ip + " port:" + portStr + " channels:" + channels);

            try {
                port = Integer.parseInt(portStr);
            } catch (Exception e) {
                Logger.e(TAG, "parse port error");
                Logger.i(TAG, "init failed !!!");
                return;
            }

            SmartBoxApplication.getInstance();
            mPushMessageParams = new PushMessageParams(ip, port, PushMessageParams.PushMethod.WEBSOCKET, channels, token);
        }

        // Reached with either reused or fresh params; startPushThreadInternal decides whether a
        // new thread is needed.
        startPushThreadInternal();
    }

    /**
     * Drops the cached params so the next init queries the server again. The thread is destroyed
     * only when its token no longer matches the signed-in one, or when sign-on info or the token
     * is missing, so a thread for an unchanged token keeps running.
     */
    public synchronized void release() {

        mPushMessageParams = null;

        if (!isTokenTheSame()) {
            destroyPushThread();
        }

        Logger.d(TAG, " release ");
    }

    private void startPushThreadInternal() {
        // isTokenTheSame returns false when there is no thread, so isAlive is reached only for a
        // non-null thread. A thread that has ended, for example after a WebSocketException, fails
        // isAlive and is replaced even when its token matches.
        if (isTokenTheSame() && mMsgPushThread.isAlive()) {
            Logger.d(TAG, " no need to restart MessagePushThread");
            return;
        }

        if (mPushMessageParams != null) {
            if (mMsgPushThread == null) {
                mMsgPushThread = new MessagePushThread("MessagePushThread" + threadNum++, mPushMessageParams);
            } else {
                // The old thread is told to stop before its replacement starts; the 2 ms sleep
                // does not wait for the old thread to exit.
                mMsgPushThread.destroy();

                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mMsgPushThread = new MessagePushThread("MessagePushThread" + threadNum++, mPushMessageParams);
            }

            // Must come before start(), because run() registers the callback on every connection
            // attempt.
            mMsgPushThread.setNgxPushCallback(this);

            mMsgPushThread.start();
        }
    }

    /**
     * Compares the token held by the current thread's params with the signed-in token; returns
     * false if either side is unavailable.
     */
    private boolean isTokenTheSame() {
        if (mMsgPushThread == null) {
            return false;
        }

        if (SignonManager.getInstance().getSingonInfo() == null) {
            Logger.e(TAG, "signon info null");
            return false;
        }

        String token = SignonManager.getInstance().getSingonInfo().getToken();
        if (token == null) {
            Logger.e(TAG, "token null");
            return false;
        }

        Logger.d(TAG, " token unchanged: " + token.equals(mMsgPushThread.getToken()));
        return token.equals(mMsgPushThread.getToken());
    }

    /**
     * Stops and forgets the thread, so the next start builds a new one.
     */
    private void destroyPushThread() {
        if (mMsgPushThread != null) {
            mMsgPushThread.destroy();
            mMsgPushThread = null;
        }
    }

    /**
     * Called by the push client for each message. Any exception from decoding, parsing or lookups
     * is caught and printed rather than thrown back into the client.
     */
    @Override
    public void callback(String message) {
        try {
            byte[] bytes = Base64.decode(message.getBytes(), Base64.DEFAULT);

            String msg = new String(bytes);
            Logger.d(TAG, " 推送消息 >>>>>> " + msg);

            PushMessage pushMessage = new PushMessage(msg);

            // 将pushMessage消息用eventBus发送出去
            BaseContentMessage bcm = pushMessage.getContentMessage();
            String pushMsgWifiID = null;

            // The local wifi ID decides which status messages apply to this box.
            String wifiID = SmartHomeMgrJhl.getInstance(mContextRef.get()).getWifiID();

            // *********************************************************
            // 用EventBus发送音箱状态消息
            if (bcm instanceof WifiStateMsg) {
                // Wifi and device status messages are applied to SmartHomeMgrJhl only when their
                // wifi ID equals the local one; messages for other boxes are ignored.
                pushMsgWifiID = ((WifiStateMsg) bcm).getWifiId();

                if ((pushMsgWifiID != null) && pushMsgWifiID.equals(wifiID)) {
                    SmartHomeMgrJhl.getInstance(mContextRef.get()).setSoundBoxOnlineStatusByPushMsg((WifiStateMsg) bcm);
                }
            } else if (bcm instanceof DevStatusMsg) {

                pushMsgWifiID = ((DevStatusMsg) bcm).getWifiid();

                if ((pushMsgWifiID != null) && pushMsgWifiID.equals(wifiID)) {
                    SmartHomeMgrJhl.getInstance(mContextRef.get()).setSoundBoxStatusByPushMsg((DevStatusMsg) bcm);
                }
            } else if (bcm instanceof SelfGenMsg) {
                // SelfGenMsg leaves pushMsgWifiID null, so these messages are handled here and are
                // not reposted as a PushMessage at the end.
                if ("home_deldevice".equals(pushMessage.getMsgTypeCode())) {

                    // 判断删除的是否为当前的音箱（消息文本中是否包含本机设备ID）

                    String resultMsg = ((SelfGenMsg) bcm).getText();
                    String deviceID = SmartHomeMgrJhl.getInstance(mContextRef.get()).getDeviceID();

                    // This is a substring match: the delete notice is posted as a SelfGenMsg only
                    // when its text contains this box's device ID.
                    if (resultMsg.contains(deviceID)) {
                        Logger.d(TAG, " 音箱解绑消息 >>>>>> " + bcm);
                        sendEventBus((SelfGenMsg)bcm);
                    } else {
                        Logger.d(TAG, " 设备解绑消息 >>>>>> " + bcm);
                    }
                } else if ("home_delhome".equals(pushMessage.getMsgTypeCode())) {
                    // 删除家庭信息，刷新更新家庭列表信息，不处理设备列表
                    Logger.d(TAG, " 删除家庭信息 >>>>>> ");
                    // Only the home list is refreshed; the device list is left as it is.
                    SmartHomeMgrJhl.getInstance(mContextRef.get()).getHomeList(true);
                }
            }

            Logger.d(TAG, " pushMsgWifiID: " + pushMsgWifiID + " local: " + wifiID);

            // Only WifiStateMsg or DevStatusMsg carrying the local wifi ID get here with a
            // matching ID, so those are applied above and also reposted whole as a PushMessage.
            if ((pushMsgWifiID != null) && pushMsgWifiID.equals(wifiID)) {
                sendEventBus(pushMessage);
                Logger.d(TAG, " 音箱状态消息 >>>>>> " + pushMessage.getContentMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribers receive the whole PushMessage, not only its content message.
     */
    private void sendEventBus(PushMessage vmessage) {
        EventBus.getDefault().post(vmessage);
    }

    private void sendEventBus(SelfGenMsg message) {
        EventBus.getDefault().post(message);
    }
}
