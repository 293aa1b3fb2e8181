/*
 * Turns raw push-stream text into app updates and events. parseMsg splits the input on CRLF, pulls
 * the "text" field from each JSON line, Base64-decodes it into a PushMessage and dispatches on the
 * content type. WiFi-state and device-status messages update SmartHomeMgrJhl only when their wifi
 * id matches the local one. Self-generated messages handle device unbinding, home deletion and
 * device binding. Messages with a matching wifi id are also posted whole on the default EventBus.
 */
package com.ms.smartsoundbox.cloud.longconnect;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.SelfGenMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.utils.Logger;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

    private static volatile MessageHandler instance;
    /**
     * Holds the application context weakly; if it is cleared, get() yields null, which is then
     * passed to SmartHomeMgrJhl.getInstance.
     */
    private static volatile WeakReference<Context> mContextRef;


    public static String TAG = "WsManager";

    private MessageHandler() {
    }

    /**
     * Only the first call's context is stored; contexts passed in later calls are ignored.
     */
    public static MessageHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageHandler.class) {
                if (instance == null) {
                    instance = new MessageHandler();
                    mContextRef = new WeakReference<Context>(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 消息json字段
     */
    private static String KEY_MSG_TYPE_CODE = "msgTypeCode";
    private static String KEY_FORMAT_ID = "formatId";

    /**
     * Returns the key's value as a string, or null when the line is not a JSON object or lacks the
     * key. Example: {"text":"abc"} gives "abc", while a blank line gives null.
     */
    private String parseJsonString(String key, String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getString(key);
        } catch (ParseException e) {
            Log.e("ngxpushclient", "ParseException" + e.getMessage());
        } catch (JSONException e) {
            Log.e("ngxpushclient", "JSONException" + e.getMessage());
        }
        return null;
    }

    public void parseMsg(String msg) {
        String key = "text";
        // One frame may carry several JSON records separated by CRLF; each is handled on its own.
        String[] messages = msg.split("\r\n");
        for (String message : messages) {
            String content = parseJsonString(key, message);
            if (content != null) {
                try {
                    // The decoded bytes are turned into a String with the platform default
                    // charset.
                    String message_decode = new String(Base64.decode(content.getBytes(), Base64.DEFAULT));
                    PushMessage pMsg = new PushMessage(message_decode);
                    BaseContentMessage contentMessage = pMsg.getContentMessage();
                    // Stays null for self-generated and other content types, so the final EventBus
                    // post only happens for wifi-state and device-status messages.
                    String pushMsgWifiID = null;
                    // The local wifi id is read once per record and compared with the id in the
                    // message.
                    String local = SmartHomeMgrJhl.getInstance(mContextRef.get()).getWifiID();
                    if (contentMessage instanceof WifiStateMsg) {
                        pushMsgWifiID = ((WifiStateMsg) contentMessage).getWifiId();
                        if (pushMsgWifiID != null && pushMsgWifiID.equals(local)) {
                            SmartHomeMgrJhl.getInstance(mContextRef.get()).setSoundBoxOnlineStatusByPushMsg((WifiStateMsg) contentMessage);
                        }
                    } else if (contentMessage instanceof DevStatusMsg) {
                        pushMsgWifiID = ((DevStatusMsg) contentMessage).getWifiid();
                        if (pushMsgWifiID != null && pushMsgWifiID.equals(local)) {
                            SmartHomeMgrJhl.getInstance(mContextRef.get()).setSoundBoxStatusByPushMsg((DevStatusMsg) contentMessage);
                        }
                    } else if (contentMessage instanceof SelfGenMsg) {
                        // For an unbind, the SelfGenMsg is posted only when its text contains this
                        // box's device id; unbinds for other devices are just logged.
                        if (TextUtils.equals("home_deldevice", pMsg.getMsgTypeCode())) {
                            SelfGenMsg msg1 = (SelfGenMsg) contentMessage;
                            String deviceID = SmartHomeMgrJhl.getInstance(mContextRef.get()).getDeviceID();
                            if (msg1.getText().contains(deviceID)) {
                                Logger.d(TAG, " 音箱解绑消息 >>>>>> " + msg1);
                                sendEventBus((SelfGenMsg) contentMessage);
                            } else {//其它设备解绑消息
                                Logger.d(TAG, " 设备解绑消息 >>>>>> " + contentMessage);
                            }
                        } else if (TextUtils.equals("home_delhome", pMsg.getMsgTypeCode())) {
                            Logger.d(TAG, " 删除家庭信息 >>>>>> ");
                            // A deleted home triggers a refresh of the home list.
                            SmartHomeMgrJhl.getInstance(mContextRef.get()).getHomeList(true);//更新家庭数据
                        } else if (TextUtils.equals("home_devicebind", pMsg.getMsgTypeCode())) {
                            SelfGenMsg msg1 = (SelfGenMsg) contentMessage;
                            // For a bind, the home is looked up by the message's home id and its
                            // bound device list is refreshed.
                            long homeId = msg1.getHomeId();
                            Home homeById = SmartHomeMgrJhl.getInstance(mContextRef.get()).getHomeById(homeId);
                            SmartHomeMgrJhl.getInstance(mContextRef.get()).getBindedDeviceList(homeById);
                        }
                    }
                    Logger.d(TAG, " pushMsgWifiID: " + pushMsgWifiID + " local: " + local);
                    // Posts the whole PushMessage, separately from any SmartHomeMgrJhl update made
                    // above.
                    if (pushMsgWifiID != null && pushMsgWifiID.equals(local)) {
                        sendEventBus(pMsg);
                        Logger.d(TAG, "sound box push message >>>>>> " + pMsg.getContentMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void sendEventBus(PushMessage pMsg) {
        EventBus.getDefault().post(pMsg);
    }

    /**
     * A separate overload posts the SelfGenMsg itself, so subscribers receive it by that type
     * rather than as a PushMessage.
     */
    private void sendEventBus(SelfGenMsg msg) {
        EventBus.getDefault().post(msg);
    }

}
