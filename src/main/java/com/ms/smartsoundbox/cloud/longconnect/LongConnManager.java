/*
 * Keeps one push long connection tied to the current sign-on token. loginChanged reads the token
 * and, when it differs from the one in use or no connection exists, tokenUpdate queues work on the
 * shared thread pool. Under LOCKER, that work stops the old WsManager and starts a new one.
 * startLongConnection asks the cloud service for the push server address and channels, builds a
 * push URI, and starts an OkHttp-backed WsManager with reconnection enabled. mToken records the
 * token the live connection was built with and is cleared whenever the connection stops or fails
 * to start, so the next login change rebuilds it.
 */
package com.ms.smartsoundbox.cloud.longconnect;

import android.text.TextUtils;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.ngxpushstream.Impl.NgxPushCreateURI;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.bean.wgapi.MsgAndChannelsReplay;
import com.zalmevik.smarthome.sdk.factory.HiCloudServiceFactory;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.cloud.CloudConfigs;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Logger;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LongConnManager {
    private static final String TAG = "LongConnManager";

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile LongConnManager instance;
    /**
     * Queued restart tasks lock on this object, so at most one of them stops and starts
     * connections at a time.
     */
    private static final byte[] LOCKER = new byte[0];

    /**
     * Current connection; null before the first start and after stopLongConnection.
     */
    private WsManager wsManager;
    private PushMessageParams pushMessageParams;
    /**
     * Token the current connection was built with; null means no connection is running or the last
     * start failed.
     */
    private String mToken;

    public static LongConnManager getInstance() {
        if (instance == null) {
            synchronized (LongConnManager.class) {
                if (instance == null) {
                    instance = new LongConnManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: if mToken is "a", the new token is "a" and wsManager exists, nothing is queued; if
     * mToken is null, an update is queued even when the token is unchanged.
     */
    public void loginChanged() {
        Logger.i(TAG, " --------- loginChanged -----------------------> ");
        if (SignonManager.getInstance().getSingonInfo() == null) {
            Logger.e(TAG, "signon info null");
            return;
        }
        String token = SignonManager.getInstance().getSingonInfo().getToken();
        if (token == null) {
            Logger.e(TAG, "token null");
            return;
        }

        if (mToken == null || wsManager == null) {
            tokenUpdate(token);
        } else if (!mToken.equals(token)) {
            tokenUpdate(token);
        }
    }

    public int getState() {
        // The field is read once into a local, so another thread nulling it between the check and
        // the call cannot affect this read.
        WsManager manager = wsManager;
        if (manager == null) return -1;
        return manager.getCurrentStatus();
    }

    /**
     * Empty or null tokens are ignored; the restart runs asynchronously on the pool rather than on
     * the caller's thread.
     */
    private void tokenUpdate(String newToken) {
        Logger.i(TAG, " tokenUpdate ------------->  token present: " + !TextUtils.isEmpty(newToken));
        if (!TextUtils.isEmpty(newToken)) {
            ThreadPoolFactory.getPool().submit(() -> {
                synchronized (LOCKER) {
                    Logger.i(TAG, " tokenUpdate execute >>> " + Thread.currentThread());
                    String lastToken = mToken;
                    Logger.i(TAG, " tokenUpdate execute, token changed >>> " + !newToken.equals(lastToken));
                    // A different token, including when mToken is null, forces a full restart.
                    // With the same token, a restart happens only if there is no connection or it
                    // reports DISCONNECTED; any other status keeps the running connection.
                    if (!newToken.equals(mToken)) {//一个未启动的实例token必定为空
                        stopLongConnection();
                        startLongConnection();
                    } else {
                            WsManager manager = wsManager;
                            if (manager == null || manager.getCurrentStatus() == WsManager.DISCONNECTED) {
                                stopLongConnection();
                                startLongConnection();
                            }
                        }
                }
            });
        }
    }

    /**
     * 启动长连接
     */
    private void startLongConnection() {
        Logger.i("WsManager", "启动长连接-wsManager");

        // Sign-on state is checked again here because it may have changed since the task was
        // queued; clearing mToken makes the next loginChanged try again.
        HiSDKInfo hiSDKInfo = new HiSDKInfo();
        hiSDKInfo.setLanguageId(CloudConfigs.LANGUAGE_ID);
        hiSDKInfo.setDomainName(CloudConfigs.getDomain());
        if (SignonManager.getInstance().getSingonInfo() == null) {
            Logger.e(TAG, "signon info null");
            mToken = null;
            return;
        }
        String token = SignonManager.getInstance().getSingonInfo().getToken();
        if (token == null) {
            Logger.e(TAG, "token null");
            mToken = null;
            return;
        }
        hiSDKInfo.setToken(token);

        MsgAndChannelsReplay channelsReplay = HiCloudServiceFactory.getWgApiService(hiSDKInfo)
                .getMsgAndChannels(SignonManager.getInstance().getSingonInfo().getCustomerId(), 0L, "");

        // Only a reply with no error info and status "0" proceeds. Otherwise the method returns
        // without a connection, and when called from tokenUpdate the previous one was already
        // stopped.
        if (channelsReplay != null && channelsReplay.getErrorInfo() == null && channelsReplay.getStatus().equals("0")) {
            String pushServerIp = channelsReplay.getPushServerIp();
            String pushServerPort = channelsReplay.getPushServerPort();
            List<String> pushChannels = channelsReplay.getPushChannels();

            pushMessageParams = new PushMessageParams(pushServerIp, Integer.parseInt(pushServerPort), PushMessageParams.PushMethod.WEBSOCKET, pushChannels, token);
            try {
                // mToken is set before building so that any exception in the try block is undone
                // by the catch, leaving the instance marked as not started.
                mToken = token;
                URI uri = new NgxPushCreateURI().createURI(pushMessageParams);
                // Read and write timeouts of 0 disable those OkHttp timeouts, so a long connection
                // that stays silent is not closed by the client.
                wsManager = new WsManager.Builder(SmartBoxApplication.getAppContext())
                        .client(
                                new OkHttpClient().newBuilder()
                                        .retryOnConnectionFailure(true)
                                        .readTimeout(0, TimeUnit.SECONDS)
                                        .writeTimeout(0, TimeUnit.SECONDS)
                                        .build())
                        .needReconnect(true)
                        .wsUrl(uri.toString())
                        .build();
                wsManager.startConnect();
            } catch (Exception e) {
                mToken = null;
            }
        }
    }

    /**
     * Public and not guarded by LOCKER; it clears mToken so any later tokenUpdate treats the
     * manager as not started.
     */
    public void stopLongConnection() {
        WsManager manager = wsManager;
        if (manager != null) {
            Logger.i("WsManager", "关闭长连接-wsManager");
            mToken = null;//一个未启动的实例必定没有token
            manager.stopConnect();//这里连接可能正处于"建立"阶段
            wsManager = null;
        }
    }

}
