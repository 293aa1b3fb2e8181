/*
 * Provisions a sound box's Wi-Fi over BLE and keeps one shared session state for the whole app.
 * connectBLE resets that state, arms a connect timeout and opens a GATT connection. GattCallback
 * then discovers services and, on success, readEverything queues reads of a device-context
 * characteristic and a Wi-Fi list characteristic. Both values arrive in chunks of at most
 * BLE_MAX_LEN, and processCharacteristicRead joins the chunks until the JSON ends, then parses
 * them into mGlobalIds and mWifiLists, converting GBK SSID bytes to UTF-8 and recording them for a
 * later write. startSetup queues the SSID, passphrase and settings writes, and the outcome returns
 * as a notification; every result is posted through EventBus, with timeouts and retries scheduled
 * on a main-looper Handler.
 */
package com.ms.smartsoundbox.soudboxsetup.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxBaseMsg;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxBleMsg;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.ms.smartsoundbox.soudboxsetup.softap.WifiInfo;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.DeviceMacUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Singleton that also receives pairing callbacks from BluetoothReceiver; a successful pairing of
 * the picked device restarts the GATT connection through notifyPairResult.
 */
public class SBSetupHelper  implements BluetoothReceiver.BluetoothReceiverMessage {

    private static final String TAG = "SBSetupHelper";
    /**
     * Length of a full chunk from one characteristic read. A device-context read of exactly this
     * many characters, or a Wi-Fi list chunk of this many bytes without its terminator, leads to
     * another read of the same characteristic.
     */
    private static final int BLE_MAX_LEN = 134 ;
    /**
     * Armed in connectBLE and cancelled by the success path, the failure path or
     * notifyBLENotAvaliable; when it fires, connectBLEDeviceTimeout posts a connect failure and
     * disconnects.
     */
    public static final int CONNECT_BLE_TIMEOUT = 20 * 1000; //连接ble设备的超时时长 20 S
    /**
     * Re-armed on every readWifiListInternal call, continuation reads included, so the window
     * counts from the latest chunk request rather than from the first one.
     */
    public static final int GET_WIFI_LIST_TIMEOUT = 30 * 1000; //获取ble设备有的 wifi 列表超时 30S
    /**
     * Armed by startSetup and cancelled when any characteristic notification arrives or when the
     * box is reported unavailable; when it fires, writeTimeout posts a setup failure.
     */
    public static final int WRITE_TIMEOUT = 70 * 1000; //从Gatt写入SSID和密码的超时，70S

    /**
     * Replaced on each connectBLEDevice attempt after the previous client is closed, and set to
     * null by closeDevice. The read and write helpers expect a live client with discovered
     * services here.
     */
    private BluetoothGatt mPickedDeviceGatt;  //获取到的蓝牙设备GATT连接
    /**
     * Bound only once, in getInstance, so a context passed to later getInstance calls is ignored.
     */
    private WeakReference<Context> mContextRef; //弱引用的 ApplicationContext
    private BluetoothDevice mPickedDevice;       //当前蓝牙BluetoothDevice设备
    /**
     * Created by initInternal on the main looper; every timeout and retry message is delivered to
     * it.
     */
    private MessageHandler mHandler;
    private final GattCallback mGattCallback = new GattCallback(); //ble 连接回调
    private final GattUtils.RequestQueue mRequestQueue = GattUtils.createRequestQueue(); //ble 命令队列
    private static byte[] gbkBytes;
    /**
     * Raw bytes of the Wi-Fi list chunks collected so far. While it is non-null, refreshWifiList
     * will not start another read. It is reset by a new read, by the list timeout and by every
     * parse.
     */
    private byte[] mWifiBytes = null;
    /**
     * Cleared after each parse attempt and by readSnIds(true), so chunks from an abandoned read
     * never join a later one.
     */
    private String mIdsStr = ""; //读取到的音响 全局id 数据 string,存储各个 ble 单独 buf 串
    /**
     * Also serves as the lock for Wi-Fi list reads and parsing. It is cleared at the start of each
     * parse and holds only entries with a non-blank SSID.
     */
    private List<WifiInfo> mWifiLists = new ArrayList<WifiInfo>(); //读取到的音响wifi list
    /**
     * Set true only by a success notification. connectBLEDeviceFailure checks it, so the failure
     * event is held back once setup has succeeded.
     */
    private Boolean isSetupSuccess = false;
    /**
     * Stays null until a parsed id set passes isValid; while it is null, parseSoundBoxIDs keeps
     * scheduling MSG_READ_IDS.
     */
    private GlobalSoundBoxIDs mGlobalIds = null;
    /**
     * Set on every successful connection and cleared by the first matching descriptor read, so
     * notifications are switched on there at most once per connection.
     */
    private boolean mSyncNotificationSetting; //控制蓝牙是否监听回应的标识
    /**
     * mGbkOrikeys and mGBKOriValue are parallel lists filled by gbkToUtf8: entry i of the keys is
     * a decoded GBK run, and entry i of the values holds that run's raw bytes as binary text.
     * getSsidByte looks both up by the same index.
     */
    private List<String> mGbkOrikeys = new ArrayList<>();
    private List<GBKByteStrs> mGBKOriValue = new ArrayList<>();
    /**
     * Guards against handling service discovery twice; onConnectionStateChange also leaves its
     * discovery retry loop once this is true.
     */
    private boolean onServicesDiscovered = false;
    /**
     * Incremented by connectBLEDevice. A reconnect after status 133 is allowed only while it is
     * below 3. The connection outcome paths reset it to 0.
     */
    private int mRetryConnectBle = 0; //尝试连接 ble 的次数, 只相对于ble连接和重连，不包含数据获取
    /**
     * Incremented by each readSnIds(true). MSG_READ_IDS reads again only while it is below 10. It
     * is reset by the success, failure and timeout paths.
     */
    private int mRetryReadSnids = 0;


    //单例生成
    private static class SingletonHolder {
        private static SBSetupHelper instance = new SBSetupHelper();
    }

    /**
     * Only the first call with a non-null context binds the application context and creates the
     * Handler. An instance obtained only through calls with null has no Handler yet, and every
     * method that schedules a timer needs one.
     */
    public static SBSetupHelper getInstance(Context context) {
        if (context != null && SingletonHolder.instance.mContextRef == null) {
            SingletonHolder.instance.mContextRef = new WeakReference<Context>(context.getApplicationContext());
            SingletonHolder.instance.initInternal();
        }
        return SingletonHolder.instance;
    }

    private SBSetupHelper(){
    }

    /**
     * Needs mContextRef to be set. Using the main looper means all timeout and retry handling runs
     * on the UI thread.
     */
    private void initInternal() {
        mHandler = new MessageHandler(mContextRef.get().getMainLooper(), this);
    }

    /**
     * 蓝牙连接性
     * @return
     */
    public boolean isBLEConnected() {
        // Asks BluetoothManager for the GATT profile state of mPickedDevice instead of trusting
        // local flags. It returns false whenever no GATT client is held.
        boolean bIsConnect = false;
        if(mPickedDeviceGatt != null){
            BluetoothManager btManager = (BluetoothManager) mContextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
            int connectionState = btManager.getConnectionState(mPickedDevice, BluetoothProfile.GATT);
            Logger.i(TAG, " connect state:" + connectionState );
            bIsConnect = (connectionState == BluetoothProfile.STATE_CONNECTED)?true:false;
        }
        return bIsConnect;
    }

    /**
     * 蓝牙连接性
     * @return
     */
    public boolean isBLEConnected(BluetoothDevice device) {
        // Devices are compared by reference. A different device object starts an asynchronous
        // teardown of the current link and reports false. With no picked device, the answer falls
        // to the GATT check, which is false unless a client is still held.
        if(mPickedDevice == null || mPickedDevice == device) {
            return isBLEConnected();
        } else {
            disconnectBLE();
            return false;
        }

    }

    /**
     * 蓝牙连接
     */
    public synchronized void connectBLE(BluetoothDevice device) {
        // Resets every per-session field before connecting, so ids, the Wi-Fi list and GBK records
        // from an earlier box cannot carry over to this one. The connect timer is armed before the
        // attempt, so an immediate failure inside connectBLEDevice cancels it again.
        mPickedDevice = device; //要连接的蓝牙设备
        onServicesDiscovered = false;
        isSetupSuccess = false;
        mIdsStr = "";
        mWifiBytes = null;
        mWifiLists.clear();
        mGbkOrikeys.clear();
        mGBKOriValue.clear();
        mGlobalIds = null;
        mRetryConnectBle = 0;
        mRetryReadSnids = 0;

        gbkBytes = null;
        Logger.i(TAG, " init ble device:" + device);

        //蓝牙未完成连接操作 定时器
        if(mHandler.hasMessages(MessageHandler.MSG_CONNECT_BLE_TIMEOUT)) {
            mHandler.removeMessages(MessageHandler.MSG_CONNECT_BLE_TIMEOUT);
        }
        // Removing any pending timer first gives each new connectBLE call a full
        // CONNECT_BLE_TIMEOUT window.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MSG_CONNECT_BLE_TIMEOUT),
                CONNECT_BLE_TIMEOUT);
        connectBLEDevice();
    }

    /**
     * 通过BLE将 Wifi 的ssid和 password写入设备
     * @param ssid
     * @param password
     * @param security
     */
    public void startSetup(String ssid, String password, String security) {
        // Expects a connection whose services are discovered. If no GATT client is held, nothing
        // is written, but the write timer still runs and posts a setup failure after
        // WRITE_TIMEOUT.
        Logger.i(TAG, " 开始写入wifi ssid and pwd ......");
        isSetupSuccess = false;
        //wifi写入超时的定时器
        if(mHandler.hasMessages(MessageHandler.MSG_WRITE_TIMEOUT)) {
            mHandler.removeMessages(MessageHandler.MSG_WRITE_TIMEOUT);
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MSG_WRITE_TIMEOUT),
                WRITE_TIMEOUT);
        writeWifiCharacteristic(ssid, password, security);
    }

    /**
     * 连接到特定设备
     */
    private synchronized void connectBLEDevice() {
        // Counts every attempt, including those posted as MSG_RETRY_CONNECT_BLE; the 133-status
        // retry in GattCallback compares this counter with 3.
        mRetryConnectBle ++;
        if (mPickedDevice == null) {
            Logger.e(TAG, " no ble device!!");
            connectBLEDeviceFailure();
            return;
        }

        // Releases the previous client before a new one is opened, so only one GATT client exists
        // for this helper.
        if (mPickedDeviceGatt != null) {
            mPickedDeviceGatt.close();
        }

        Logger.d(TAG, " start connect ble >>>>> ");
        // autoConnect is false, so this is a direct attempt; its result arrives later in
        // GattCallback.onConnectionStateChange.
        mPickedDeviceGatt = mPickedDevice.connectGatt(mContextRef.get(), false, mGattCallback);

        if (mPickedDeviceGatt == null) {
            Logger.e(TAG, " get ble device gatt error!!");
            connectBLEDeviceFailure();
            return;
        }
    }

    /**
     * 蓝牙断开连接
     */
    public void disconnectBLE() {
        // Captures the current client now and does the work on a pool thread under the helper's
        // lock. If a new connection has replaced mPickedDeviceGatt in the meantime, the identity
        // check leaves the new client alone.
        Logger.d(TAG, " start disconnect ble >>>>> ");
        onServicesDiscovered = false;
        final BluetoothGatt gatt = mPickedDeviceGatt;
        ThreadPoolFactory.getPool().submit(new Runnable() {
            @Override
            public void run() {
                synchronized (SBSetupHelper.this) {
                    if(gatt != null && gatt == mPickedDeviceGatt) {
                        Logger.d(TAG, " did disconnect ble! ");
                        // close follows disconnect at once, so no disconnect callback is awaited
                        // before the client is released.
                        mPickedDeviceGatt.disconnect();
                        closeDevice();
                    } else {
                        Logger.d(TAG, " no ble to disconnect ");
                    }
                }
            }
        });
    }

    /**
     *  注销连接回调
     */
    private synchronized  void closeDevice() {
        // Also forgets the picked device, so a later isBLEConnected(device) goes straight to the
        // GATT check, and notifyPairResult ignores pairings until connectBLE picks a device again.
        Logger.d(TAG, " start close ble >>>>> ");
        if (mPickedDeviceGatt != null) {
            Logger.d(TAG, " did close ble! ");
            mPickedDeviceGatt.close();
            mPickedDeviceGatt = null;
            mPickedDevice = null;
        } else {
            Logger.d(TAG, " no ble need close ");
        }
    }

    /**
     * Both retry counters are cleared whatever the outcome. isFail wins over isConnected; only
     * connected and not failed reaches the success path.
     */
    private void processConnectionStateChanged(final boolean isConnected, final boolean isFail) {
        mRetryConnectBle = 0;
        mRetryReadSnids = 0;

        if (isFail) {
            connectBLEDeviceFailure();
            return;
        }

        if (isConnected) {
            // Arms the one-time notification enable that processDescriptorRead carries out when
            // the client configuration descriptor is read.
            mSyncNotificationSetting = true;
            connectBLEDeviceSuccess();
        } else {
            connectBLEDeviceFailure();
        }
    }

    /**
     * 蓝牙连接成功
     * */
    private void connectBLEDeviceSuccess() {
        // Reached from the services-discovered callback. It cancels the connect timer, announces
        // the connection, and then starts the id and Wi-Fi list reads.
        mRetryConnectBle = 0;
        mRetryReadSnids = 0;

        //BLE连接成功，则取消 BLE连接超时处理（定时X S 发送一条超时 消息, (X S 为 BLE最大连接时间)）
        if(mHandler.hasMessages(MessageHandler.MSG_CONNECT_BLE_TIMEOUT)) {
            mHandler.removeMessages(MessageHandler.MSG_CONNECT_BLE_TIMEOUT);
        }

        Logger.d(TAG, " 蓝牙连接成功...... ");
        EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_BLE_CONNECT, EventSBoxBaseMsg.STATUS_SUCCESS));
        readEverything();
    }

    /**
     * 蓝牙连接失败
     * */
    private void connectBLEDeviceFailure() {
        // Shared by missing-device, GATT-error, discovery-failure and failed-pairing cases. After
        // a successful setup the failure event is skipped and only the disconnect runs.
        mRetryConnectBle = 0;
        mRetryReadSnids = 0;

        Logger.d(TAG, " 蓝牙连接断开！");
        //BLE连接失败，则取消BLE连接超时处理
        if(mHandler.hasMessages(MessageHandler.MSG_CONNECT_BLE_TIMEOUT)) {
            mHandler.removeMessages(MessageHandler.MSG_CONNECT_BLE_TIMEOUT);
        }

        if(!isSetupSuccess) {
            EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_BLE_CONNECT, EventSBoxBaseMsg.STATUS_FAILED));
        }

        disconnectBLE();
    }

    /**
     * 蓝牙连接超时
     * */
    private void connectBLEDeviceTimeout() {
        // Unlike the failure path, this always posts a failure, whatever isSetupSuccess says,
        // before it disconnects.
        mRetryConnectBle = 0;
        mRetryReadSnids = 0;

        Logger.d(TAG, " 蓝牙连接超时");
        EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_BLE_CONNECT, EventSBoxBaseMsg.STATUS_FAILED));
        disconnectBLE();
    }

    private void showMessage(String msg) {
        Toast.makeText(mContextRef.get(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 读取音箱 ids 和 wifi 列表
     */
    private void readEverything() {
        // The queue is cleared and advanced before anything is added. The id read is then added
        // before the Wi-Fi list read, and the Wi-Fi list read also arms its own timeout.
        mRequestQueue.clear();
        mRequestQueue.next();
        readSnIds(true);
        readWifiListInternal(true); //是否初始化 wifilist存储变量
    }

    /**
     * Debug dump that walks every discovered service, characteristic and descriptor, logging
     * UUIDs, permissions, properties and any value already cached on the client; it sends no
     * request to the device.
     */
    private void printfAllCharacteristics() {
        List<BluetoothGattService> list = mPickedDeviceGatt.getServices();
        Logger.d(TAG, "list.size: " + list.size());
        for(BluetoothGattService service : list) {
            Logger.d(TAG, "service uuid: " + service.getUuid().toString().trim().toUpperCase());
            Logger.d(TAG, "includedServices size:" + service.getIncludedServices().size());
            List<BluetoothGattCharacteristic> cList = service.getCharacteristics();
            Logger.d(TAG, "cList.size: " + cList.size());
            for(BluetoothGattCharacteristic characteristic : cList) {
                Logger.d(TAG, "characteristic uuid: " + characteristic.getUuid().toString().trim().toUpperCase());
                int permissions = characteristic.getPermissions();
                Logger.d(TAG, "permission: " + Utils.getCharPermission(permissions));
                int properties = characteristic.getProperties();
                Logger.d(TAG, "property: " + Utils.getCharPropertie(properties));
                byte[] data = characteristic.getValue();
                if(data != null && data.length > 0) {
                    Logger.d(TAG, "data.length:" + data.length);
                    Logger.d(TAG, "characteristic.getValue():" + new String(data));
                } else {
                    Logger.d(TAG, "characteristic.getValue() == null");
                }

                List<BluetoothGattDescriptor> dList = characteristic.getDescriptors();
                Logger.d(TAG, "dList.size: " + dList.size());
                for(BluetoothGattDescriptor descriptor : dList) {
                    Logger.d(TAG, "descriptor uuid: " + descriptor.getUuid().toString().trim().toUpperCase());
                }
            }
        }
    }

    /**
     * Queues one read of the standard device name characteristic; processCharacteristicRead only
     * logs the answer.
     */
    private void readDeviceNameCharacteristics() {
        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.GAP_SERVICE_UUID, Constants.DEVICE_NAME_UUID);
        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);
        mRequestQueue.execute();
    }

    /**
     * Queues the notify descriptor and each Wi-Fi characteristic as one batch. Reading that
     * descriptor lets processDescriptorRead switch notifications on while mSyncNotificationSetting
     * is set.
     */
    private void readWifiSetupNetCharacteristics() {
        Logger.d(TAG, "readWifiSetupNetCharacteristics");

        BluetoothGattDescriptor descriptor = GattUtils.getDescriptor(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharNotifyValueUUID, Constants.CLIENT_CONFIG_DESCRIPTOR_UUID);
        mRequestQueue.addReadDescriptor(mPickedDeviceGatt, descriptor);

        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWSecurityUUID);
        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);

        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWSSIDUUID);
        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);

        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWPassphraseUUID);
        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);

        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWHideUUID);
        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);

        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCheckDataUUID);
        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);

        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharDeviceContextUUID);
        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);

        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharWifiListUUID);
        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);

        mRequestQueue.execute();
    }

    /**
     * 读取音箱 ids，此处特征值只有一个，所以name 变为读取音箱id
     * @param init
     */
    private void readSnIds(boolean init) {
        // init marks the start of a new id read: the chunk buffer is emptied and the retry counter
        // goes up. Continuation reads from processCharacteristicRead pass false, so earlier chunks
        // are kept.
        Logger.i(TAG, " read sn ids >>>>>>>>>  " + init );

        if(init) {
            mIdsStr = "";
            mRetryReadSnids ++;
        }

        //关于指定特征特性的唯一UUID,通过这个UUID就可以操作对应的特征特性（读、写、订阅）。
        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharDeviceContextUUID);
        // A missing characteristic means the expected service is absent; the whole session is torn
        // down through notifyBLENotAvaliable, which also cancels all timers.
        if(characteristic == null) {
            Logger.e(TAG, " null characteristic !!!");
            notifyBLENotAvaliable();
            return;
        }

        mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);
        mRequestQueue.execute();
    }

    /**
     * 获取ids
     * @return
     */
    public GlobalSoundBoxIDs getSBIds() {
        // Null until a valid id set has been parsed on the current connection; connectBLE clears
        // it.
        return mGlobalIds;
    }

    /**
     * 获取已读取到的有效wifilist
     * @return
     */
    public List<WifiInfo> getWifiLists() {
        // Returns the field itself, which parseWifiLists clears and refills under its own lock, so
        // a caller's reference reflects later parses.
        return mWifiLists;
    }

    /**
     *  刷新wifi_list，如果当前存在读取状态，那么wifilist会自动回传，所以就不再重新读取数据
     */
    public void refreshWifiList() {
        // The unlocked check is a quick exit. The second check under the mWifiLists lock keeps a
        // parse or another read from changing mWifiBytes between the check and the new read.
        Logger.d(TAG, " refresh wifilist :" + mWifiBytes);
        if (mWifiBytes != null) {
            return;
        }

        synchronized (mWifiLists) {
            if (mWifiBytes == null) {
                readWifiListInternal(true);
            }
        }
    }

    /**
     * 读取音箱 wifi_list
     * @param isNewPkg 新包时，将获取wifi的总数据变量置空，准备重新读取，否则则将单次读取的数据接续到之前读取的数据之后
     */
    public void readWifiListInternal(boolean isNewPkg) {
        // isNewPkg is false only for continuation reads from processCharacteristicRead, which must
        // keep the bytes joined so far. When the characteristic is missing, the method returns
        // before any timer is armed.
        synchronized (mWifiLists) {
            Logger.i(TAG, " read wifi list >>>>>>>>> at start ? " + isNewPkg);
            if (isNewPkg) {
                mWifiBytes = null;   //将wifi列表的暂存数据重置
            }

            BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharWifiListUUID);
            if (characteristic == null) {
                Logger.e(TAG, " null characteristic !!!");
                notifyBLENotAvaliable();
                return;
            }
            //从指定的特征读取
            mRequestQueue.addReadCharacteristic(mPickedDeviceGatt, characteristic);
            mRequestQueue.execute();

            //wifilist获取超时handler
            if (mHandler.hasMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT)) {
                mHandler.removeMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT);
            }
            // Each call restarts the 30 s list timeout, so a long list split into many chunks
            // times out only if one chunk stalls.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT)
                    , GET_WIFI_LIST_TIMEOUT);
        }
    }

    /**
     * 当特征值发生改变时，与之相关的监听回调
     * @param characteristic
     */
    private void processCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        // The first byte of the notified value is the setup result, and any notification cancels
        // the write timer. A value of 1 marks success and disconnects. A value of 3 posts a
        // connect timeout and disconnects. Any other value posts a setup failure but keeps the
        // link open.
        int result = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Logger.i(TAG, "processCharacteristicNotification: " + result );
        //停止handler的消息等待队列
        if(mHandler.hasMessages(MessageHandler.MSG_WRITE_TIMEOUT)) {
            mHandler.removeMessages(MessageHandler.MSG_WRITE_TIMEOUT);
        }

        if (result == 1) {
            Logger.i(TAG, " Wifi联网成功！ ");
            isSetupSuccess = true;
            EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_BLE_WIFI_SET_UP, EventSBoxBaseMsg.STATUS_SUCCESS));
            disconnectBLE();   //wifi连接成功后断开蓝牙连接
        } else {
            Logger.i(TAG, " Wifi联网失败！ ");
            //结果为3时，按超时处理并断开蓝牙
            if(result == 3) {
                isSetupSuccess = false;
                EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_BLE_CONNECT, EventSBoxBaseMsg.STATUS_TIMEOUT));
                disconnectBLE();
            } else {
                isSetupSuccess = false;
                EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_BLE_WIFI_SET_UP, EventSBoxBaseMsg.STATUS_FAILED));
            }
        }
    }

    /**
     * Posts STATUS_NOTAVALIABLE, starts a disconnect and cancels every pending timer and retry, so
     * no later timeout event follows the unavailable report.
     */
    private void notifyBLENotAvaliable() {
        isSetupSuccess = false;
        EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_BLE_CONNECT, EventSBoxBaseMsg.STATUS_NOTAVALIABLE));
        disconnectBLE();

        if(mHandler.hasMessages(MessageHandler.MSG_WRITE_TIMEOUT)) {
            mHandler.removeMessages(MessageHandler.MSG_WRITE_TIMEOUT);
        }

        if(mHandler.hasMessages(MessageHandler.MSG_CONNECT_BLE_TIMEOUT)) {
            mHandler.removeMessages(MessageHandler.MSG_CONNECT_BLE_TIMEOUT);
        }

        if(mHandler.hasMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT)) {
            mHandler.removeMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT);
        }

        if(mHandler.hasMessages(MessageHandler.MSG_READ_IDS)) {
            mHandler.removeMessages(MessageHandler.MSG_READ_IDS);
        }

        if(mHandler.hasMessages(MessageHandler.MSG_RETRY_CONNECT_BLE)) {
            mHandler.removeMessages(MessageHandler.MSG_RETRY_CONNECT_BLE);
        }
    }

    /**
     * Dispatches on the characteristic UUID. Most branches only log. The device-context and Wi-Fi
     * list branches rebuild chunked JSON and pass it to the parsers.
     */
    private void processCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();

        Logger.d(TAG, "read callback uuid: " + uuid);
        if(Constants.MANUFACTURER_NAME_UUID.equals(uuid)) {
            Logger.d(TAG, "MANUFACTURER_NAME_UUID");
            Logger.d(TAG, characteristic.getStringValue(0));
        } else if(Constants.MODEL_NUMBER_UUID.equals(uuid)) {
            Logger.d(TAG, "MODEL_NUMBER_UUID");
            Logger.d(TAG, characteristic.getStringValue(0));
        } else if(Constants.SYSTEM_ID_UUID.equals(uuid)) {
            Logger.d(TAG, "SYSTEM_ID_UUID");
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // unsignedBytesToLong turns 8 bytes into one long. The log prints bits 40 to 63 as
                // 6 hex digits, followed by bits 0 to 39 as 10 hex digits.
                final long systemId = GattUtils.unsignedBytesToLong(data,8,0);
                String high = String.format("%010X", systemId & 0xFFFFFFFFFFL);
                String low = String.format("%06X", (systemId >> 40) & 0xFFFFFFL);
                Logger.d(TAG, low + " " + high);
            }
        } else if(Constants.BATTERY_LEVEL_UUID.equals(uuid)) {
            Logger.d(TAG, "BATTERY_LEVEL_UUID");
            // Battery level
            int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Logger.d(TAG,  String.valueOf(value));
        } else if (Constants.WiFiIntroducerConfigCharNotifyValueUUID.equals(uuid)) {
            Logger.d(TAG, "WiFiIntroducerConfigCharNotifyValueUUID");
            Logger.d(TAG, "characteristic.getValue(): " + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
        } else if (Constants.WiFiIntroducerConfigNWSecurityUUID.equals(uuid)) {
            Logger.d(TAG, "WiFiIntroducerConfigNWSecurityUUID");
            Logger.d(TAG, "characteristic.getValue(): " + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
        } else if (Constants.WiFiIntroducerConfigNWSSIDUUID.equals(uuid)) {
            Logger.d(TAG, "WiFiIntroducerConfigNWSSIDUUID");
            Logger.d(TAG, "characteristic.getValue(): " + characteristic.getStringValue(0));
        } else if (Constants.WiFiIntroducerConfigNWPassphraseUUID.equals(uuid)) {
            Logger.d(TAG, "WiFiIntroducerConfigNWPassphraseUUID");
            // The passphrase value is masked in the log.
            Logger.d(TAG, "characteristic.getValue(): ******");
        } else if (Constants.WiFiIntroducerConfigNWHideUUID.equals(uuid)) {
            Logger.d(TAG, "WiFiIntroducerConfigNWHideUUID");
            Logger.d(TAG, "characteristic.getValue(): " + characteristic.getStringValue(0));
        } else if (Constants.WiFiIntroducerConfigCheckDataUUID.equals(uuid)) {
            Logger.d(TAG, "WiFiIntroducerConfigCheckDataUUID");
            Logger.d(TAG, "characteristic.getValue(): " + characteristic.getStringValue(0));
        } else if (Constants.WiFiIntroducerConfigCharDeviceContextUUID.equals(uuid)) {
            Logger.d(TAG, "WiFiIntroducerConfigCharDeviceContextUUID");
            // getStringValue(0) decodes the whole value as a string, so the length checks count
            // characters. Worked case: chunks of 134, 134 and 40 characters give two continuation
            // reads, then a parse of the 308-character join in the shorter-chunk branch.
            String currIdStr = characteristic.getStringValue(0);
            Logger.d(TAG, " curr sn id str length:" + currIdStr.length() + " detail: " + currIdStr);
            // A full-length chunk that opens the JSON object replaces the buffer, so a restarted
            // read drops any stale chunks.
            if(currIdStr.length() == BLE_MAX_LEN) { //如果是134个字节需要再读。
                if(currIdStr.startsWith("{\"type\":\"DeviceContext\"")) { //第一次读到
                    mIdsStr = currIdStr;
                } else {
                    mIdsStr = mIdsStr + currIdStr;
                }

                // A full-length chunk that already ends in }} completes the object without another
                // read, so a payload that is an exact multiple of 134 needs no empty final chunk.
                if(currIdStr.endsWith("}}")) { //如果id 串以 }} 结尾，则结束
                    parseSoundBoxIDs(mIdsStr, currIdStr.length() == BLE_MAX_LEN?"equal" : "low");
                } else {
                    readSnIds(false); //继续读取下一个包
                }
            } else if(currIdStr.length() < BLE_MAX_LEN) { //一个包就过来
                // A shorter chunk is always taken as the last one and is appended whether or not
                // it opens the object; readSnIds(true) has already emptied the buffer. A value
                // longer than 134 characters matches neither branch, and nothing follows it.
                mIdsStr = mIdsStr + currIdStr;
                parseSoundBoxIDs(mIdsStr, "low");
            }
        } else if (Constants.WiFiIntroducerConfigCharWifiListUUID.equals(uuid)) {
            Logger.d(TAG, "WiFiIntroducerConfigCharWifiListUUID");
            // Works on raw bytes because SSIDs may hold GBK bytes that a UTF-8 decode would
            // garble. The UTF-8 string here is used only to test the JSON start and end markers
            // and for logging.
            byte[] currWfBytes = characteristic.getValue();
            int bytes = currWfBytes.length;
            Logger.d(TAG, " curr wifi list byte length:" + bytes);
            String value = new String(currWfBytes, StandardCharsets.UTF_8);
            Logger.d(TAG, " single ble package detail: " + value);
            if(bytes <= BLE_MAX_LEN) { //如果是134个字节需要再读。
                // A chunk that opens the WifiList object resets the collected bytes, dropping
                // anything left over from an earlier read.
                if(value.startsWith("{\"type\":\"WifiList\"")) { //第一次读到
                    mWifiBytes = currWfBytes;
                    // For the opening chunk, only the ]} terminator ends the read; even a short
                    // first chunk without it queues another read.
                    if(value.endsWith("]}")) {
                        byte[] bytes1 = gbkToUtf8(mWifiBytes);
                        String utf8Value = new String(bytes1, StandardCharsets.UTF_8);
                        parseWifiLists(utf8Value, "json end"); //json 串分析到尾部，成功
                    } else {
                        readWifiListInternal(false); //继续读取下一个包
                    }
                } else {
                    //合并之前的字符串和当前获得的字符串
                    mWifiBytes = byteMerger(mWifiBytes, currWfBytes);

                    // The list ends on the ]} terminator, or on any chunk shorter than
                    // BLE_MAX_LEN, which counts as the last one even without a terminator; a full
                    // chunk without ]} queues another read.
                    if(value.endsWith("]}")) {
                        byte[] bytes2 = gbkToUtf8(mWifiBytes);
                        String utf8Value = new String(bytes2, StandardCharsets.UTF_8);
                        parseWifiLists(utf8Value,  "json end");
                    } else if(bytes < BLE_MAX_LEN){
                        byte[] bytes2 = gbkToUtf8(mWifiBytes);  //wifi名是GBK数据报，转utf-8
                        String utf8Value = new String(bytes2, StandardCharsets.UTF_8);
                        parseWifiLists(utf8Value, " low ");
                    } else {
                        readWifiListInternal(false);
                    }
                }
            } else {
                Logger.e(TAG, " error char received !!");
                // An oversized chunk drops the collected bytes, and the empty text makes
                // parseWifiLists post a failure and cancel the list timer.
                mWifiBytes = null;
                parseWifiLists("", "error");
            }
        } else if(Constants.DEVICE_NAME_UUID.equals(uuid)) {
            Logger.d(TAG, "DEVICE_NAME_UUID");
            Logger.d(TAG, "characteristic.getValue(): " + characteristic.getStringValue(0));
        }
    }

    //判断读取返回的数据是否是json格式
    private boolean isJson(String jsonStr) {
        // Returns true when fastjson can parse the text as an object; the exception from a failed
        // parse is caught and logged.
        Logger.i(TAG, " jsonStr: " + jsonStr);
        try {
            JSONObject.parseObject(jsonStr);
            Logger.i(TAG, " get full jsonStr" );
            return true;
        } catch (Exception e) {
            Logger.i(TAG, " not jsonStr: " + e );
            return false;
        }
    }

    private void parseSoundBoxIDs(String jsonStr, String lable) {
        // Empty input cancels any pending id retry and schedules a fresh one after 1 s. It does
        // not check mGlobalIds, unlike the retry further down.
        if(TextUtils.isEmpty(jsonStr) ) { //数据为空，要求重新读取一次
            if(mHandler.hasMessages(MessageHandler.MSG_READ_IDS)) {
                mHandler.removeMessages(MessageHandler.MSG_READ_IDS);
            }

            mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MSG_READ_IDS), 1000);
            mIdsStr = "";
            Logger.e(TAG, "get sn id null, will read again after 1S delay ");
            return;
        }

        Logger.i(TAG, "from :" + lable + " snIds: " + jsonStr);

        // The ids come from the content object of a DeviceContext JSON. They are stored, and
        // TYPE_IDS_READY is posted, only when GlobalSoundBoxIDs.isValid returns true. Any other
        // outcome, malformed JSON included, schedules MSG_READ_IDS while mGlobalIds is still null.
        try {
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);

            String jsonType = jsonObject.getString("type");
            if (jsonType != null && jsonType.equals("DeviceContext")) {

                //读取设备id
                JSONObject content = jsonObject.getJSONObject("content");
                String jhkDeviceId = content.getString("ro.hisense.jhkdeviceid");
                String jhlDeviceId = content.getString("ro.hisense.jhldeviceid");
                String wifiId = content.getString("ro.hisense.wifiid");
                String uuid = content.getString("ro.hisense.uuid");
                String mac = content.getString("ro.hisense.mac");
                // Worked example: a version of "01.02.03" keeps its first 8 characters, drops the
                // dots to "010203" and parses to 10203. Text from index 9 on is stored under
                // wifiId plus a fixed suffix, and the character at index 8 is skipped. A missing
                // or non-numeric version is caught and only logged, so the ids are still handled.
                try {
                    //读取固件版本
                    String version = content.getString("ro.hisense.version");
                    Logger.i(TAG, " ori version of sb: " + version );
                    if(version.length() >= 8) {

                        //读取固件版本日期
                        if(version.length() > 9) {
                            String versionDate = version.substring(9);
                            Logger.i(TAG, " date of version of sb: " + versionDate );
                            SharePreferencesUtil.putString(wifiId + "paired_soundbox_version_date", versionDate);
                        }

                        //处理前8位固件信息
                        String versionWithDot = version.substring(0, 8);
                        Logger.i(TAG, " version of sb with dot : " + versionWithDot );
                        versionWithDot = versionWithDot.replaceAll("\\.", "");
                        Logger.i(TAG, " version of sb: " + versionWithDot );
                        int versionNum = Integer.valueOf(versionWithDot);
                        //存储固件信息
                        SmartHomeMgrJhl.getInstance(mContextRef.get()).updateVersion(versionNum);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, " no version key send !!");
                }

                //存储 wifi id和蓝牙 mac
                if (wifiId != null && !wifiId.isEmpty() && mac != null && !mac.isEmpty()) {
                    DeviceMacUtil.getInstance().operatingMac(jhkDeviceId, wifiId, mac);
                }

                // Built from four content values; the MAC and version are not part of this object.
                GlobalSoundBoxIDs soundBoxIDs = new GlobalSoundBoxIDs(jhkDeviceId, jhlDeviceId, wifiId, uuid);
                Logger.i(TAG, " sn ids: " + soundBoxIDs );
                if(soundBoxIDs.isValid()) {
                    mGlobalIds = soundBoxIDs;
                    EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_IDS_READY, EventSBoxBaseMsg.STATUS_SUCCESS));
                } else {
                    Logger.e(TAG, "one of id is null, can not work normal" );
                }
            }

            //未获取到有效 ids 时，1S 后重新读取
            if(mGlobalIds == null) {
                // Also reached when the type is not DeviceContext or the ids fail validation. Ids
                // stored by an earlier read suppress the retry.
                Logger.i(TAG, " sn ids is null,  will read again after 1S delay ");
                if(mHandler.hasMessages(MessageHandler.MSG_READ_IDS)) {
                    mHandler.removeMessages(MessageHandler.MSG_READ_IDS);
                }
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MSG_READ_IDS), 1000);
            }

            mIdsStr = "";   //在处理ids后才清空存储
        } catch (Exception e) {
            Logger.i(TAG, " parse soundbox ids error, not json: " + e );

            //未获取到有效 ids 时，1S 后重新读取
            if(mGlobalIds == null) {
                Logger.i(TAG, " sn ids is null,  will read again after 1S delay ");
                if(mHandler.hasMessages(MessageHandler.MSG_READ_IDS)) {
                    mHandler.removeMessages(MessageHandler.MSG_READ_IDS);
                }
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MSG_READ_IDS), 1000);
            }
            mIdsStr = "";
        }
    }

    /**
     * Runs under the mWifiLists lock, the same lock readWifiListInternal holds, so a new read
     * cannot reset mWifiBytes while a parse is running. Every path posts exactly one
     * TYPE_WIFI_LIST event, cancels the list timer and clears mWifiBytes.
     */
    private void parseWifiLists(String jsonStr, String lable) {
        synchronized (mWifiLists) {

            Logger.i(TAG, "from :" + lable + " wfiList: " + jsonStr);
            // The list is emptied even when the new data then fails to parse, so a failed read
            // leaves no stale entries behind.
            mWifiLists.clear(); //清空旧的列表

            if(!TextUtils.isEmpty(jsonStr)) {

                try {
                    JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                    String jsonType = jsonObject.getString("type");

                    // A JSON object of another type adds nothing and is reported as a failure,
                    // because the list stays empty.
                    if (jsonType != null && jsonType.equals("WifiList")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for (int idx = 0; idx < jsonArray.size(); ++idx) {
                            JSONObject object = jsonArray.getJSONObject(idx);

                            String ssid = object.getString("id");
                            ssid = StringEscapeUtils.unescapeJava(ssid); //反转义 SSID
                            // Entries whose SSID is missing or only whitespace are skipped; level
                            // and flags are copied as strings without any checks.
                            if (ssid == null || TextUtils.isEmpty(ssid.trim())) {
                                continue;
                            }
                            String signalLevel = object.getString("level");
                            String flags = object.getString("flags");
                            WifiInfo wifiInfo = new WifiInfo();
                            wifiInfo.setSsid(ssid);
                            wifiInfo.setSignalLevel(signalLevel);
                            wifiInfo.setFlags(flags);
                            mWifiLists.add(wifiInfo);
                        }
                    }

                    // A list that ends up empty, for example because every entry was blank, is
                    // reported as FAILED rather than as an empty success.
                    if (mWifiLists == null || mWifiLists.size() < 1) {
                        EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_WIFI_LIST, EventSBoxBaseMsg.STATUS_FAILED));
                    } else {
                        EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_WIFI_LIST, EventSBoxBaseMsg.STATUS_SUCCESS));
                    }

                    if (mHandler.hasMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT)) {
                        mHandler.removeMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT);
                    }

                    mWifiBytes = null; //处理完后将获取wifi的总数据变量置空，准备重新读取
                } catch (Exception e) {
                    Logger.i(TAG, " parse wifilist error, not json: " + e);
                    EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_WIFI_LIST, EventSBoxBaseMsg.STATUS_FAILED));
                    if (mHandler.hasMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT)) {
                        mHandler.removeMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT);
                    }
                    mWifiBytes = null;
                }
            }
            else {
                EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_WIFI_LIST, EventSBoxBaseMsg.STATUS_FAILED));

                if(mHandler.hasMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT)) {
                    mHandler.removeMessages(MessageHandler.MSG_GET_WIFI_LIST_TIMEOUT);
                }

                mWifiBytes = null; //处理完后将获取wifi的总数据变量置空，准备重新读取
            }
            mWifiBytes = null;
        }
    }

    /**
     * Only logs confirmation of the SSID and passphrase writes; other characteristic writes
     * produce no log here.
     */
    private void processCharacteristicWrite(BluetoothGattCharacteristic characteristic) {

        if(characteristic.getUuid().equals(Constants.WiFiIntroducerConfigNWSSIDUUID)) {
            Logger.i(TAG, "写入SSID成功: " + characteristic.getStringValue(0));
        } else if(characteristic.getUuid().equals(Constants.WiFiIntroducerConfigNWPassphraseUUID)) {
            Logger.i(TAG, "写入PWD成功: ******");
        }
    }

    private void processDescriptorWrite(BluetoothGattDescriptor descriptor) {
        if (descriptor.getUuid().equals(Constants.CLIENT_CONFIG_DESCRIPTOR_UUID)) {

        }
    }

    /**
     * The client configuration descriptor holds a 2-byte value in which non-zero means
     * notifications or indications are configured. Only then, and only while the one-time flag is
     * set, is local notification delivery switched on for the result characteristic.
     */
    private void processDescriptorRead(BluetoothGattDescriptor descriptor) {
        UUID uuid = descriptor.getUuid();
        if (Constants.CLIENT_CONFIG_DESCRIPTOR_UUID.equals(uuid)) {
            // Broadcasts, Notifications, Indications
            final long value = GattUtils.unsignedBytesToLong(descriptor.getValue(), 2, 0);
            final int notificationState = (int) value;

            Logger.d(TAG, "notificationState = " + notificationState);
            if (mSyncNotificationSetting && notificationState > 0) {
                Logger.d(TAG, "setCharacteristicNotification true ");
                // Clearing the flag first means later descriptor reads on the same connection
                // change nothing.
                mSyncNotificationSetting = false;

                BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharNotifyValueUUID);
                mPickedDeviceGatt.setCharacteristicNotification(characteristic, true);
            }
        }
    }

    @Override
    public void notifyPairResult(BluetoothDevice device, Boolean isSuccess) {
        if(device == null ||  isSuccess == false) {
            connectBLEDeviceFailure();
        } else {
            if(mPickedDevice != null && device.getAddress().equals(mPickedDevice.getAddress())) {
                Logger.d(TAG, "蓝牙配对成功，开始建立连接！");
                connectBLEDevice();
            }
        }
    }

    @Override
    public void didReceivePairRequest() {
        showMessage("请到设置中同意蓝牙配对请求，才能继续后续的操作哦〜");
    }

    /**
     * wifi 写入超时处理
     */
    private void writeTimeout() {
        // Posts a setup failure but leaves the BLE link, the request queue and isSetupSuccess as
        // they are.
        Logger.e(TAG, "写入 SSID,密码 超时!!");
        EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_BLE_WIFI_SET_UP, EventSBoxBaseMsg.STATUS_FAILED));
    }


    /**
     * 向ble 写特征时开启监听特征值发生改变监听命令
     */
    private void enableBleNotification() {
        // Switches on local notification delivery and adds a write of ENABLE_NOTIFICATION_VALUE to
        // the client configuration descriptor. The write is only queued; it runs when
        // writeWifiCharacteristic calls execute().
        if(mPickedDeviceGatt == null) {
            return;
        }

        Logger.d(TAG, " enableBleNotification " );
        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharNotifyValueUUID); //配网结果监听
        BluetoothGattDescriptor descriptor = GattUtils.getDescriptor(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharNotifyValueUUID, Constants.CLIENT_CONFIG_DESCRIPTOR_UUID);
        if(characteristic == null) {
            Log.e(TAG, " null characteristic !!!");
            notifyBLENotAvaliable();
            return;
        }

        try {
            // A missing descriptor makes setValue throw NullPointerException, which is caught
            // below and reported as the box being unavailable.
            mPickedDeviceGatt.setCharacteristicNotification(characteristic, true);  //开启 characteristic 发生改变的监听
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mRequestQueue.addWriteDescriptor(mPickedDeviceGatt, descriptor);
        } catch (NullPointerException e) {
            //远端服务为空时，提示 ble 不可用
            Logger.e(TAG, " ble service of remote is null" );
            notifyBLENotAvaliable();
        }
    }

    /**
     * Queue contents in order: notification descriptor, SSID, passphrase when one is given, hide
     * flag "0", security and check data "code", all sent by a single execute(). An empty security
     * value is replaced by WPA-PSK before it is written.
     */
    private void writeWifiCharacteristic(String ssid, String password, String security) {
        if(mPickedDeviceGatt == null) {
            return;
        }

        //写入前开启监听特征值发生改变监听命令
        enableBleNotification();
        // When the notify characteristic or its descriptor is missing, enableBleNotification has
        // already reported the box unavailable, so nothing more is queued.
        if(GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharNotifyValueUUID) == null
                || GattUtils.getDescriptor(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCharNotifyValueUUID, Constants.CLIENT_CONFIG_DESCRIPTOR_UUID) == null) {
            return;
        }

        Logger.d(TAG, "ssid: " + ssid);
        //想要写入指定特征，填入 WIFI 服务UUID 和 WIFI设置 SSDIUUID 找到对应的 写入点，设置写入值 ssid
        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWSSIDUUID);
        // getSsidByte returns GBK bytes only when the SSID contains a GBK run recorded from this
        // box's Wi-Fi list and the byte fingerprint matches; otherwise it returns default-charset
        // bytes.
        characteristic.setValue(getSsidByte(ssid));  //SSID 中可能含有 GBK 编码的字符
        mRequestQueue.addWriteCharacteristic(mPickedDeviceGatt, characteristic); //把在queue添加 用ssid写入队列,

        Logger.d(TAG, "password: " + (TextUtils.isEmpty(password) ? "empty" : "******"));
        //wifi安全操作设置
        if(TextUtils.isEmpty(security)) {
            security = "WPA-PSK";
        }
        if(password != null && password != "" && !TextUtils.isEmpty(password)) { //如果输密码则 命令添加 密码写入队列
            characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWPassphraseUUID);
            // The passphrase is sent as platform-default bytes with no GBK handling, unlike the
            // SSID.
            characteristic.setValue(password.getBytes());
            mRequestQueue.addWriteCharacteristic(mPickedDeviceGatt, characteristic);
        } else {
            Logger.i(TAG, "open wifi security: " + security);
        }

        /** 隐藏wifi*/
        Logger.d(TAG, "mHideSsid: 0");
        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWHideUUID);
        characteristic.setValue("0".getBytes());  //将wifi设置为非隐藏
        mRequestQueue.addWriteCharacteristic(mPickedDeviceGatt, characteristic);


        Logger.d(TAG, "security: " + security);
        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWSecurityUUID);
        // The security text is written as platform-default bytes, WPA-PSK when the caller gave
        // none.
        characteristic.setValue(security.getBytes());
        mRequestQueue.addWriteCharacteristic(mPickedDeviceGatt, characteristic);

        Logger.d(TAG, "checkdata: " + "code");
        characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigCheckDataUUID);
        characteristic.setValue("code".getBytes());
        mRequestQueue.addWriteCharacteristic(mPickedDeviceGatt, characteristic);

        mRequestQueue.execute();
    }

    /**
     * If either side is null, the other array is returned as it is. Otherwise a new array holds
     * byte_1 followed by byte_2; for example, 134 and 40 bytes give 174.
     */
    private byte[] byteMerger(byte[] byte_1, byte[] byte_2){
        if(byte_1 == null){
            return byte_2;
        }
        if(byte_2 == null){
            return byte_1;
        }

        byte[] byte_3 = new byte[byte_1.length+byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * Binary-text fingerprint of one GBK run. Each byte is written as '|' plus 8 binary digits,
     * once alone and once with the neighbouring byte before or after it. getSsidByte compares
     * these strings with the bytes it is about to write.
     */
    class GBKByteStrs {
        public String byteOnly;
        public String byteWithOnePre;
        public String byteWithOneSuf;

        public GBKByteStrs(String byteOnly, String byteWithOnePre, String byteWithOneSuf) {
            this.byteOnly = byteOnly;
            this.byteWithOnePre = byteWithOnePre;
            this.byteWithOneSuf = byteWithOneSuf;
        }

        @Override
        public String toString() {
            return "[ " + " pre: " + byteWithOnePre + " suf: "+ byteWithOneSuf + " " + " ]";
        }
    }

    //举例：中文“文”，GBK编码为0xCEC4，UTF-8编码为0xE69687
    private boolean lastByteIsGbkPart(byte[] wifiBytes) {
        // Returns true for a last byte of form 10xxxxxx or 110xxxxx, false for 111xxxxx or any
        // ASCII byte. With the example above, a buffer ending in CE would return true.
        byte lastByte = wifiBytes[wifiBytes.length - 1];
        String binaryStr = String.format("%8s", Integer.toBinaryString(lastByte & 0xFF)).replace(' ', '0');

        if(binaryStr.startsWith("111")) {
            return false;
        } else if (binaryStr.startsWith("1")){
            return true;
        } else {
            return false;
        }
    }

    //将数据中的 GBK 字符转为 UTF-8，并记录 GBK 字符串及其字节，用于写入 SSID 时判断编码
    private byte[] gbkToUtf8(byte[] gbkBuff) {
        // Scans by high bits: ASCII is copied; 111xxxxx copies a 3 to 6 byte UTF-8 sequence whole;
        // 110xxxxx then 10xxxxxx stays two-byte UTF-8; a high byte followed by ASCII is copied;
        // any other high pair is decoded as GBK and re-encoded. With the example above, CE C4 has
        // a second byte starting 11, so it goes to GBK and becomes E6 96 87.
        String gbkStr;

        // A GBK pair of 2 bytes becomes 3 UTF-8 bytes, so the buffer leaves one extra byte for
        // every five input bytes; a 134-byte input gets 160 slots.
        ByteBuffer buffer = ByteBuffer.allocate(gbkBuff.length + gbkBuff.length/5);
        String preByteStr = "";
        try {
            String binaryByteStr = "";
            int lastGBKIndex = 0;
            int i = 0;
            String lastGBKStr = null;
            while (i < gbkBuff.length) {
                String binaryStr = String.format("%8s", Integer.toBinaryString(gbkBuff[i] & 0xFF)).replace(' ', '0');
                Logger.d(TAG, " binary byte >>>>> S1:  " + binaryStr);
                if(binaryStr.startsWith("1")) {//1xxxxxxx
                    if(binaryStr.startsWith("111")) {
                        int byteLen = 3;
                        if(binaryStr.startsWith("11110")) {//11110xxx byteLen = 4
                            byteLen = 4;
                        } else if(binaryStr.startsWith("111110")) {//111110xx byteLen = 5
                            byteLen = 5;
                        } else if(binaryStr.startsWith("1111110")) {//1111110x byteLen = 6
                            byteLen = 6;
                        }

                        // A multi-byte lead too close to the end copies only the remaining bytes
                        // unchanged, and the loop then ends.
                        if(gbkBuff.length - i < byteLen) {
                            byte[] byteBuffer = new byte[gbkBuff.length - i];
                            System.arraycopy(gbkBuff, i, byteBuffer, 0, gbkBuff.length - i); //复制剩余的 UTF-8 字节

                            buffer.put(byteBuffer); //添加UTF-8字符串

                            i = i + gbkBuff.length - i;
                        } else {
                            byte[] byteBuffer = new byte[byteLen];
                            System.arraycopy(gbkBuff, i, byteBuffer, 0, byteLen); //复制 UTF-8 多字节字符

                            buffer.put(byteBuffer); //添加UTF-8字符串
                            i = i + byteLen;
                        }
                    } else if(i + 1 < gbkBuff.length) {
                        // The look-ahead needs a second byte. A high byte of the 110xxxxx or
                        // 10xxxxxx kind that is the last byte in the buffer is copied by itself
                        // instead.
                        String binaryStr2 = String.format("%8s", Integer.toBinaryString(gbkBuff[i + 1] & 0xFF)).replace(' ', '0');
                        Logger.d(TAG, " binary byte >>>>> S2:  " + binaryStr2);
                        if(binaryStr.startsWith("110") && binaryStr2.startsWith("10")) {
                            buffer.put(gbkBuff[i]); //添加UTF-8 2byte编码的第一个字节
                            buffer.put(gbkBuff[i + 1]); //添加UTF-8 2byte编码的第二个字节
                            i = i + 2;
                        } else if(!binaryStr2.startsWith("1")) {
                            buffer.put(gbkBuff[i]);  //第二字节不是高位，原样添加
                            buffer.put(gbkBuff[i + 1]);
                            i = i + 2;
                        } else {
                            byte[] byteBuffer = new byte[2];
                            System.arraycopy(gbkBuff, i, byteBuffer, 0, 2);
                            try{
                                gbkStr = new String(byteBuffer,"GBK");

                                //把gbk编码的byte字符串数组转为utf-8字符串数组
                                buffer.put(gbkStr.getBytes("UTF-8")); //添加转换后的UTF-8 编码

                                Logger.i(TAG, " lastGBKIndex: " + lastGBKIndex + " currengGBKIdex: " + i );
                                // With d = i - lastGBKIndex, the test passes for the first pair,
                                // for an adjacent pair (d = 2) and for any d of 3 or more. A
                                // non-null lastGBKStr means no ASCII byte has appeared since the
                                // run began, so the pair is appended to it; otherwise a new run
                                // starts and the byte before it is saved.
                                if(lastGBKIndex == 0 || !((i - lastGBKIndex) != 2 && (i - lastGBKIndex < 3))) {
                                    if(lastGBKStr != null) { //两个gbk字符连续
                                        lastGBKStr = lastGBKStr + gbkStr;
                                        binaryByteStr = binaryByteStr + "|" + String.format("%8s", Integer.toBinaryString(gbkBuff[i] & 0xFF)).replace(' ', '0');
                                        binaryByteStr = binaryByteStr + "|" + String.format("%8s", Integer.toBinaryString(gbkBuff[i + 1] & 0xFF)).replace(' ', '0');
                                    } else {
                                        //做记录，WIFI SSID设置预处理
                                        int preIndex = i - 1;
                                        String preBinaryStr = String.format("%8s", Integer.toBinaryString(gbkBuff[preIndex] & 0xFF)).replace(' ', '0');
                                        if(preIndex >= 0) {
                                            preByteStr = "|" + preBinaryStr;
                                        }
                                        binaryByteStr = binaryByteStr + "|" + String.format("%8s", Integer.toBinaryString(gbkBuff[i] & 0xFF)).replace(' ', '0');
                                        binaryByteStr = binaryByteStr + "|" + String.format("%8s", Integer.toBinaryString(gbkBuff[i + 1] & 0xFF)).replace(' ', '0');
                                        lastGBKStr = gbkStr;
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                Logger.e(TAG, " UnsupportedEncoding !!!! " );
                            }

                            // Records where this pair started, for the adjacency test on the next
                            // GBK pair.
                            lastGBKIndex = i;
                            i = i + 2;
                        }
                    } else {
                        buffer.put(gbkBuff[i]);
                        i = i + 1;
                    }
                } else {//0xxxxxxx
                    // An ASCII byte closes the open GBK run. The decoded text becomes a key, and
                    // its fingerprint, with the saved preceding byte and this ASCII byte as
                    // neighbours, becomes the value at the same index.
                    if(lastGBKStr != null) { //GBK 字符串结束
                        Logger.i(TAG, "lastGbkStr: " + lastGBKStr);

                        //记录 GBK 字符串的字节及其前后各一个字节
                        String binaryStr2 = "|" + String.format("%8s", Integer.toBinaryString(gbkBuff[i] & 0xFF)).replace(' ', '0');

                        mGbkOrikeys.add(lastGBKStr);
                        mGBKOriValue.add(new GBKByteStrs(binaryByteStr, preByteStr + binaryByteStr, binaryByteStr + binaryStr2));
                        preByteStr = "";
                        binaryByteStr = "";
                        Logger.i(TAG, " mGBKOriList, keys: " + mGbkOrikeys + " values: " + mGBKOriValue);
                        lastGBKStr = null;
                    }
                    buffer.put(gbkBuff[i]); //第一位数是0 添加UTF-8 1byte编码
                    i = i + 1;

                }
            }
            // flip sets the limit to the number of bytes written, so only the converted data is
            // copied out.
            buffer.flip();

            byte[] resultBytes = new byte[buffer.limit()];
            buffer.get(resultBytes);

            gbkBytes = null;
            return resultBytes;
        } catch (ArrayIndexOutOfBoundsException e) {
            return gbkBuff;
        }
    }

    /**
     * Runs UniversalDetector over the bytes and falls back to UTF-8 when the input is null or no
     * charset is detected.
     */
    private String guessEncoding(byte[] input) {
        if(input == null) {
            return "UTF-8";
        }

        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(input, 0, input.length);
        detector.dataEnd();
        String encoding = detector.getDetectedCharset();
        detector.reset();

        if(encoding == null) {
            encoding = "UTF-8";
        }
        Logger.e("devlog", " encoding:" + encoding );
        return encoding;
    }

    /**
     * 如果SSID中有GBK编码的字符，则需要将SSID的byte中的GBK字符单独进行ssidGBK编码，再与utf-8的字符进行组合
     * @param ssid
     * @return
     */
    private byte[] getSsidByte(String ssid) {
        // Splits the SSID around recorded GBK runs: text before a run is written as
        // default-charset bytes, the run as GBK, and the rest is searched again. Example: with a
        // recorded run 文, "ab文c" gives 61 62, CE C4, then 63.
        String oriStr = new String(ssid);
        // Three bytes per char is enough, because a char takes at most 3 bytes in UTF-8 and 2 in
        // GBK, and a surrogate pair is 2 chars for 4 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(ssid.length() * 3);
        String gbkStr;
        GBKObj gbkObj;
        GBKByteStrs byteStrs = null;
        while (ssid != null) {
            gbkObj = containsGbkStr(ssid);
            if(gbkObj != null) {
                gbkStr = gbkObj.gbkKey;
                // Fingerprint stored at the same index as the matched key; only the last one
                // matched in the loop is used for the final check.
                byteStrs = mGBKOriValue.get(gbkObj.index); //获取gbk字符串对应的字节记录

                int index = ssid.indexOf(gbkStr); //获取包含的GBK字符串的首字母位置
                Logger.e(TAG, " index: " + index);

                if(index !=0) {
                    String startStr = ssid.substring(0, index);
                    Logger.e(TAG, " startStr: " + startStr);
                    // Text before the run is encoded with the platform default charset, which is
                    // UTF-8 on Android.
                    buffer.put(startStr.getBytes());
                    try {
                        buffer.put(gbkStr.getBytes("GBK")); //如果包含 gbk编码字体，则将gbk编码加入，
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // When the run reaches the end of the string, ssid becomes null and the loop
                    // ends.
                    if(gbkStr.length() + index < ssid.length()) {
                        ssid = ssid.substring(index + gbkStr.length());
                        Logger.e(TAG, " wifiSSID: " + ssid);
                    } else {
                        ssid = null;
                    }
                } else {
                    try {
                        buffer.put(gbkStr.getBytes("GBK")); //SSID 以 gbk 字符串开头，直接将gbk编码加入
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if(gbkStr.length() + index < ssid.length()) {
                        ssid = ssid.substring(index + gbkStr.length());
                        Logger.e(TAG, " wifiSSID 2 : " + ssid);
                    } else {
                        ssid = null;
                    }
                }
            } else {
                buffer.put(ssid.getBytes()); //如果不包含 gbk编码字体，则将全部字符串直接转为 UTF-8 编码
                ssid = null;
            }
        }

        buffer.flip();
        byte[] resultBytes = new byte[buffer.limit()];
        buffer.get(resultBytes);

        int length = resultBytes.length;
        String oriWifiInfo = "";
        for(int i = 0; i < length; i++) {
            String binaryStr = String.format("%8s", Integer.toBinaryString(resultBytes[i] & 0xFF)).replace(' ', '0');
            Logger.e(TAG, "ssid: " + binaryStr);
            oriWifiInfo = oriWifiInfo + "|" + binaryStr;
        }

        Logger.e(TAG, "full ssid str: " + oriWifiInfo);

        Logger.e(TAG, "may ssid str: " + byteStrs);

        // The GBK bytes are kept only if their binary text contains the last matched run with its
        // recorded neighbour before or after, or equals the bare run. With the example above, "文"
        // alone gives "|11001110|11000100", equal to byteOnly. Otherwise the untouched SSID is
        // sent in the default charset.
        if(byteStrs != null) {
            if(oriWifiInfo.contains(byteStrs.byteWithOnePre) || oriWifiInfo.contains(byteStrs.byteWithOneSuf) || oriWifiInfo.equals(byteStrs.byteOnly)) {
                Logger.d(TAG, "valid gbk ssid str: " + oriWifiInfo);
                return resultBytes;
            } else {
                Logger.d(TAG, "valid utf-8");
                return oriStr.getBytes();
            }
        } else {
            Logger.d(TAG, "valid utf-8");
            return oriStr.getBytes();
        }
    }

    /**
     * 判断 SSID中是否包含 GBK 字符串，如果有则返回该GBK字符串在列表中的位置
     * @param str
     * @return
     */
    private GBKObj containsGbkStr(String str) {
        // Returns the first recorded key, in list order, that occurs anywhere in str, along with
        // its index into the parallel lists. It returns null when nothing matches or nothing has
        // been recorded.
        GBKObj gbkObj;
        String strkey;
        if (mGbkOrikeys != null && mGbkOrikeys.size() > 0) {
            for (int i = 0; i < mGbkOrikeys.size(); i ++) {
                strkey = mGbkOrikeys.get(i);
                if (str.contains(strkey)) {
                    Logger.d(TAG, " gbkStr: " + strkey);
                    gbkObj = new GBKObj(i, strkey);
                    return gbkObj;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Pairs a matched key with its list position, so getSsidByte can fetch the GBKByteStrs at the
     * same index.
     */
    class GBKObj {
        public int index =  -1;
        public String gbkKey = null;

        public GBKObj(int index, String gbkKey) {
            this.index = index;
            this.gbkKey = gbkKey;
        }
    }

    /**
     * Holds the helper weakly and runs on the main looper. As a non-static inner class it also
     * reads and writes fields of the enclosing helper directly, such as mWifiBytes and
     * mRetryReadSnids.
     */
    private class MessageHandler extends Handler {

        public static final int MSG_CONNECT_BLE_TIMEOUT             = 1;    //连接ble超时
        public static final int MSG_GET_WIFI_LIST_TIMEOUT           = 2;    //获取wifi 列表超时
        public static final int MSG_WRITE_TIMEOUT                   = 3;    //写入超时
        public static final int MSG_READ_IDS                        = 4;    //读取 ids
        public static final int MSG_RETRY_CONNECT_BLE               = 5;    //重新尝试连接

        private WeakReference<SBSetupHelper> mContext;

        public MessageHandler(Looper looper, SBSetupHelper context) {
            super(looper);
            this.mContext = new WeakReference<SBSetupHelper>(context);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //连接蓝牙超时
                case MSG_CONNECT_BLE_TIMEOUT:
                    if(mContext != null && mContext.get() != null) {
                        mContext.get().connectBLEDeviceTimeout();
                    }
                    break;

                //获取 wifi列表超时
                case MSG_GET_WIFI_LIST_TIMEOUT:
                    Logger.d(TAG, " 获取 Wifi列表超时！");
                    // Drops partial chunks, so the next refreshWifiList starts a new read instead
                    // of returning early.
                    mWifiBytes = null;
                    EventBus.getDefault().post(new EventSBoxBleMsg(EventSBoxBleMsg.TYPE_WIFI_LIST, EventSBoxBaseMsg.STATUS_FAILED));
                    break;

                //写入 wifi 的ssid和密码超时
                case MSG_WRITE_TIMEOUT:
                    mContext.get().writeTimeout();
                    break;

                //延时后重新尝试读取 ids
                case MSG_READ_IDS:
                    // Id reads stop retrying once ten have been counted since mRetryReadSnids was
                    // last reset.
                    if(mRetryReadSnids  < 10) {
                        mContext.get().readSnIds(true);
                    }
                    break;

                case MSG_RETRY_CONNECT_BLE:
                    // Reconnect after a 133 status. connectBLEDevice increments mRetryConnectBle,
                    // which limits how many of these are scheduled in a row.
                    mContext.get().connectBLEDevice();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each read and write callback advances mRequestQueue whatever the status, so a failed
     * operation is skipped rather than retried. Each call into the helper is wrapped, so an
     * exception there is only logged.
     */
    private class GattCallback extends BluetoothGattCallback {

        /**
         * 连接状态改变：connected、disconnected、discover、write、changed...
         * @param gatt
         * @param status
         * @param newState
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // blueToothConnectStatus begins as "status is GATT_SUCCESS" and, after a successful
            // connect, takes the result of the latest discoverServices call.
            Logger.d(TAG, "onConnectionStateChange(): address==" + gatt.getDevice().getAddress() + ", status = " + status + ", state=" + newState);

            boolean isConnected = newState == BluetoothProfile.STATE_CONNECTED;
            boolean blueToothConnectStatus = (status == BluetoothGatt.GATT_SUCCESS);
            // 连接成功后，在服务发现回调之前多次尝试发现服务
            if (isConnected && blueToothConnectStatus) {
                // Up to 5 tries, each after a 600 ms sleep on this callback thread, so up to 3 s
                // pass before giving up; the loop stops early once onServicesDiscovered is true.
                int count = 5;
                while (count > 0 && !onServicesDiscovered) {
                    count --;
                    try {
                        Thread.sleep(600); //停600ms再进行服务查询
                        blueToothConnectStatus = gatt.discoverServices(); //尝试获取 BLE 的 services
                        Logger.i(TAG, "attempting to start service discovery:" + blueToothConnectStatus);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // True here either because discovery was started or because a disconnect arrived with
            // GATT_SUCCESS; in both cases the method returns without further action.
            if(blueToothConnectStatus) {
                Logger.d(TAG, "discoverServices ok");
                return;
            }

            Logger.d(TAG, "discoverServices failed");
            gatt.close();

            onServicesDiscovered = false;
            // Status 133 with fewer than 3 attempts schedules a reconnect after 2 s. Otherwise the
            // failure path runs, with isFail true because the flag is false here.
            if(mRetryConnectBle < 3 && status == 133) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MSG_RETRY_CONNECT_BLE), 2000);
            } else {
                processConnectionStateChanged(false, !blueToothConnectStatus);
            }
        }

        /**
         * 服务发现回调，发现服务后才能获取特征进行读写
         * @param gatt
         * @param status
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Handled once per connection; a repeat callback is ignored. Success leads to the
            // connect-success path with its id and Wi-Fi list reads; a failed status closes the
            // client and reports failure.
            Logger.d(TAG, "onServicesDiscovered: address==" + gatt.getDevice().getAddress() + ", status = " + status);
            if (onServicesDiscovered) {
                return;
            }
            onServicesDiscovered = true;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                /* release resources and disconnect from the remote device */
                gatt.close();
                try {
                    /* process new state (DISCONNECTED in this case) */
                    processConnectionStateChanged(false, true);
                } catch (Throwable tr) {
                    Logger.e(TAG, "error", tr);
                }
            } else {
                /* discovered all the available services */
                try {
                    /* process new state (CONNECTED in this case) */
                    processConnectionStateChanged(true, false);
                } catch (Throwable tr) {
                    Logger.e(TAG, "error", tr);
                }
            }
        }

        /**
         * 特征值读取回调
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A null characteristic is only logged; processCharacteristicRead then throws, and the
            // exception is caught. Continuation reads are added inside processCharacteristicRead
            // before next() is called.
            Logger.d(TAG, "onCharacteristicRead: address==" + gatt.getDevice().getAddress() + ", status = " + status);
            if (characteristic == null) {
                Logger.d(TAG, "characteristic == null");
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    processCharacteristicRead(characteristic);
                } catch (Throwable tr) {
                    Logger.e(TAG, "error", tr);
                }
            }

            Logger.d(TAG, "status: " + status + ", read next");
            mRequestQueue.next();
        }

        /**
         * 描述读取回调
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A successful read of the client configuration descriptor is where the one-time
            // notification enable happens.
            Logger.d(TAG, "onDescriptorRead: address==" + gatt.getDevice().getAddress() + ", status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    processDescriptorRead(descriptor);
                } catch (Throwable tr) {
                    Logger.e(TAG, "error", tr);
                }
            }

            mRequestQueue.next();
        }

        /**
         * 订阅特征发生改变回调
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not queue requests, so next() is not called here.
            // processCharacteristicNotification reads the first byte of the value as the setup
            // result.
            Logger.d(TAG, "onCharacteristicChanged: address==" + gatt.getDevice().getAddress() + " uuid:" + characteristic.getUuid());
            try {
                processCharacteristicNotification(characteristic);
            } catch (Throwable tr) {
                Logger.e(TAG, "error", tr);
            }
        }

        /**
         * 描述写入回调
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // processDescriptorWrite takes no action, so this callback's effect is to log the
            // write and advance the queue to the next queued write.
            Logger.d(TAG, "onDescriptorWrite: address==" + gatt.getDevice().getAddress() + ", descriptor = " + descriptor.getUuid() + ", status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    processDescriptorWrite(descriptor);
                } catch (Throwable tr) {
                    Logger.e(TAG, "error", tr);
                }
            }

            mRequestQueue.next();
        }

        /**
         * 特征值写入回调
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only SSID and passphrase confirmations are logged before the queue moves on to the
            // next write.
            Logger.d(TAG, "onCharacteristicWrite: address==" + gatt.getDevice().getAddress() + ", characteristic = " + characteristic.getUuid() + ", status = " + status);
            super.onCharacteristicWrite(gatt, characteristic, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    processCharacteristicWrite(characteristic);
                } catch (Throwable tr) {
                    Logger.e(TAG, "error", tr);
                }
            }

            mRequestQueue.next();
        }
    }
}
