/*
 * Scans for soundbox devices over Bluetooth and lets the user pick one to connect before the setup
 * flow continues in the host SetupSoundboxActivity, which this fragment casts to and drives
 * through switchFragment. A scan runs a BLE LE scan for 10 seconds, then classic discovery, and
 * stops at 20 seconds. Devices whose name contains mSBname are added to DeviceAdapter, both from
 * onLeScan and from the discovery broadcast receiver. Tapping a device either moves on at once,
 * when it is already BLE connected, or asks SBSetupHelper to connect, with the result arriving
 * later through EventBus in onBleEvent. isScanning, hasFoundDevice and mBtAdapter are shared by
 * the scan, callback and UI paths, and every scan start first runs stopScanSoundbox.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseLoadingView;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxBaseMsg;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxBleMsg;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.MultiClickUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

// 搜索小聚音箱页面
public class scanSoundboxFragment extends Fragment implements View.OnClickListener, BluetoothAdapter.LeScanCallback, AdapterView.OnItemClickListener {
    private static final String TAG = scanSoundboxFragment.class.getSimpleName();
    /**
     * True between startScanSoundBox and a successful stopScanSoundbox; onResume and
     * onHiddenChanged read it to avoid restarting a running scan.
     */
    private Boolean isScanning=false;
    /**
     * Set from Bluetooth callback threads and read on the main thread; it picks which of the two
     * layouts updateUI shows.
     */
    private Boolean hasFoundDevice=false;
    private SetupSoundboxActivity mActivity;
    private ImageView mBackBtn;
    private TextView mTitle;
    private TextView mStateTextView;
    private GifImageView mStateImgView;
    private TextView mRetryhelp;
    private Button mActionBtn;
    private ListView mScanResultListView;
    private View mInProgressView2;
    private View mSkip;

    private BluetoothAdapter mBtAdapter;
    private DeviceAdapter mDeviceAdapter;
    private BluetoothAdapter.LeScanCallback callback;
    private Handler mHandler;

    private View mDidfindView;

    /**
     * Substring filter on the advertised device name; a device with a null name never matches.
     */
    private String mSBname ="小聚音箱";

    private BaseLoadingView mLoadingView;
    /** 创建 fragment 时调用该函数*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity  = (SetupSoundboxActivity) getActivity();
        // The same callback object is passed to both startLeScan and stopLeScan, so stopping can
        // find the scan that was started.
        callback = this;
        // Created in onCreate on the main thread, so the delayed discovery and timeout runnables
        // run on the main thread.
        mHandler = new Handler();
        // 注册总线, 监听蓝牙连接事件
        EventBus.getDefault().register(this);
        // One receiver instance is registered with three filters; the single unregisterReceiver in
        // onDestroy removes all of them.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mActivity.registerReceiver(mBleReceiver,filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mActivity.registerReceiver(mBleReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mActivity.registerReceiver(mBleReceiver, filter);
    }
    //绘制UI
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_soundbox, container, false);
        mInProgressView2 = (View)view.findViewById(R.id.state_soundbox);
        mBackBtn = (ImageView)view.findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(this);
        mBackBtn.setVisibility(View.INVISIBLE);
        mTitle =(TextView)view.findViewById(R.id.tv_title);
        View view1 = (View)view.findViewById(R.id.bottom_stroke);
        view1.setVisibility(View.INVISIBLE);
        mSkip = (View)view.findViewById(R.id.tv_skip);
        mSkip.setOnClickListener(this);
        mSkip.setVisibility(View.INVISIBLE);
        TextView mSkipText = (TextView)view.findViewById(R.id.tv_skip_txt);
        mSkipText.setText(R.string.skip);
        mStateTextView =(TextView)view.findViewById(R.id.scan_state_text);
        mStateImgView =(GifImageView) view.findViewById(R.id.scan_state_view);
        mDidfindView =(View)view.findViewById(R.id.did_find_view);
        mScanResultListView =(ListView)view.findViewById(R.id.scan_list);
        mActionBtn =(Button)view.findViewById(R.id.scan_btn_action);
        mActionBtn.setOnClickListener(this);
        // The action button stays disabled until updateUI shows a result or a failure.
        mActionBtn.setEnabled(false);
        mRetryhelp = (TextView)view.findViewById(R.id.retry_not);
        mRetryhelp.setOnClickListener(this);
        view1 = (View)view.findViewById(R.id.continue_find);
        view1.setOnClickListener(this);
        mDeviceAdapter = new DeviceAdapter(getContext());
        mScanResultListView.setAdapter(mDeviceAdapter);
        mScanResultListView.setOnItemClickListener(this);
        mLoadingView = view.findViewById(R.id.ble_connecting);
        return view;
    }
    // 显示页面后调用
    @Override
    public void onResume() {
        super.onResume();
        // 如果位置权限可用且处于扫描状态, 启动扫描小聚音箱
        if(!isScanning){
            // Only starts when location permission is known to be granted and the activity is
            // still in the scanning step, so returning to a later step does not restart scanning.
            if(mActivity.mLocationPermEnable && mActivity.mState== SetupSoundboxActivity.SETUP_SB_STATUS.SCANNING){
                startScanSoundBox();
            }
        }
    }
    //Activity 切换 Fragment的回调
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //当前Fragment 被可见时
        if(!hidden){
            if(!isScanning){
                // Unlike onResume, no permission check here; startScanSoundBox itself falls back
                // to checkPermissions when permissions are missing.
                startScanSoundBox();
            }
        }else{
        //当前Fragment 被不可见时
            stopScanSoundbox();
        }
    }
    // fragment 销毁时结束总线和删除蓝牙监听事件
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan and pending handler callbacks before the receiver and bus registrations
        // are dropped, so no late callback touches a destroyed fragment.
        stopScanSoundbox();
        EventBus.getDefault().unregister(this);
        mActivity.unregisterReceiver(mBleReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.START);
                break;
            case R.id.scan_btn_action:
                startScanSoundBox();
                break;
            case R.id.retry_not:
                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.HELP);
                break;
            case R.id.continue_find:
                // The rescan only runs when MultiClickUtils.isFastClick returns true, which
                // filters repeated taps on this view.
                if (MultiClickUtils.isFastClick()) {
                    startScanSoundBox();
                }
                break;
            case R.id.tv_skip:
                mActivity.showHome(true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scanning stops before connecting so scan callbacks do not keep changing the list during
        // connection.
        stopScanSoundbox();

        SBSetupHelper soundboxHelper = SBSetupHelper.getInstance(mActivity.getApplicationContext());

        if(soundboxHelper.isBLEConnected(mDeviceAdapter.getDevice(position))){
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText("");
            // The home lookup runs on the io scheduler and the result is applied on the main
            // thread, since switchFragment and the loading view need the UI thread.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) {
                    emitter.onNext(shouldShowSelectHomePage());
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean s) throws Exception {
                            mLoadingView.setVisibility(View.INVISIBLE);
                            if(s){
                                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SELECT_ROOM);
                            }else{
                                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.INPUT_WIFI);
                            }
                        }
                    });
        }else{
            // The outcome comes back asynchronously as an EventSBoxBleMsg handled in onBleEvent,
            // which also hides the loading view.
            soundboxHelper.connectBLE(mDeviceAdapter.getDevice(position));
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText("正在连接音箱");
        }
    }

    // 扫描到蓝牙设备时的回调
    @Override
    public void onLeScan(final BluetoothDevice bluetoothDevice, final int i, byte[] bytes) {
        // Runs on a Bluetooth callback thread, not the main thread; all view and adapter changes
        // are posted through runOnUiThread.
        Logger.d(TAG,"find bluetooth device :"+bluetoothDevice.getName());
        final String name = bluetoothDevice.getName();
        final boolean isSBDevice = (name!=null && name.contains(mSBname));
        if(!isSBDevice){
            return;
        }
        Logger.i(TAG, "soundbox :"+bluetoothDevice.getAddress() );
        hasFoundDevice = true;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // updateUI runs before addDevice so the title and button switch to the found state
                // together with the first list entry; the RSSI argument i is stored in the record.
                updateUI();
                mDeviceAdapter.addDevice(bluetoothDevice, i, DeviceAdapter.DEVICE_SOURCE_SCAN);
                mStateImgView.setVisibility(View.INVISIBLE);
                mInProgressView2.setVisibility(View.INVISIBLE);
                mDidfindView.setVisibility(View.VISIBLE);
            }
        });
    }
    // 蓝牙连接结果的处理
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBleEvent(EventSBoxBleMsg msg){
        // ASYNC thread mode means this runs on a background thread, so every UI change and
        // fragment switch is posted to the main thread, while shouldShowSelectHomePage is called
        // directly here.
        if(msg.getMsgType().equals(EventSBoxBleMsg.TYPE_BLE_CONNECT)){
            mActivity.runOnUiThread(()->{
                mLoadingView.setVisibility(View.INVISIBLE);
            });
            if(msg.getResult().equals(EventSBoxBaseMsg.STATUS_SUCCESS)){
                // This application flag skips the home lookup and jumps straight to Wi-Fi input.
                if(SmartBoxApplication.ONLY_TEST_WIFI_SETUP){
                    //直接跳转到输入密码
                    mActivity.runOnUiThread(()->{
                        mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.INPUT_WIFI);
                    });
                    return;
                }
                //根据当前账号的家庭数判断跳转
                if(shouldShowSelectHomePage()){
                    mActivity.runOnUiThread(()->{
                        mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SELECT_ROOM);
                    });
                }else{
                    mActivity.runOnUiThread(()->{
                        mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.INPUT_WIFI);
                    });
                }
            }else{
                // 连接失败时提示并重新扫描
                if(mActivity.mState == SetupSoundboxActivity.SETUP_SB_STATUS.SCANNING){
                    mActivity.runOnUiThread(()->{
                        Toast.makeText(mActivity.getApplicationContext(), "蓝牙连接失败，请按音箱禁麦键重新进入配网模式后再试", Toast.LENGTH_SHORT).show();
                        startScanSoundBox();
                    });
                }
            }
        }
    }
    // 控制UI 控件
    public void setUserPermResult(Boolean hasPermission){
        // The fragment views exist only after it is added, so updateUI is skipped otherwise; the
        // page is reset to the not found layout.
        if(isAdded()){
            hasFoundDevice = false;
            updateUI();
        }
    }
    // 启动扫描设备
    public void startScanSoundBox(){
        Logger.i(TAG," location enable ?  "+mActivity.mLocationPermEnable +" ble enable ? "+mActivity.mBLEPermEnable);
        // Stops any running scan and clears pending handler callbacks before the new scan starts.
        stopScanSoundbox();
        // 断开蓝牙连接
        SBSetupHelper.getInstance(mActivity).disconnectBLE();
        mSkip.setVisibility(View.INVISIBLE);
        mStateImgView.setVisibility(View.VISIBLE);
        mInProgressView2.setVisibility(View.VISIBLE);
        mDidfindView.setVisibility(View.INVISIBLE);
        mRetryhelp.setVisibility(View.INVISIBLE);
        isScanning = true;
        mStateTextView.setText(R.string.find_soudbox_inprogress);
        mBackBtn.setVisibility(View.INVISIBLE);
        mTitle.setText("");
        mStateImgView.setImageResource(R.drawable.search_wave);
        mActionBtn.setEnabled(false);
        mActionBtn.setText(R.string.coutinue);
        // Cleared so results from the previous scan do not count for this one.
        hasFoundDevice=false;
        // blueTooth Scan
        if(mActivity.mLocationPermEnable && mActivity.mBLEPermEnable) {
            if (mBtAdapter == null) {
                final BluetoothManager bluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
                // The adapter is fetched once and cached; stopScanSoundbox does nothing while it
                // is still null.
                mBtAdapter = bluetoothManager.getAdapter();
            }
            Logger.i(TAG,"start ble scan >>>>> ");
            if (mBtAdapter.isEnabled()) {
                Logger.i(TAG,"ble scanning .... ");
                boolean is_started =mBtAdapter.startLeScan(callback);
                Logger.i(TAG,"leScan >>>>> started? :"+is_started);
                // Timeline for one scan: LE scan from 0 to 10 seconds, classic discovery from 10
                // to 20 seconds, then timeout stops everything. Removing before posting keeps only
                // one pending copy of each runnable.
                mHandler.removeCallbacks(discoveryBlutooth);
                mHandler.postDelayed(discoveryBlutooth,10*1000);
                mHandler.removeCallbacks(timeout);
                mHandler.postDelayed(timeout,20*1000);
            }else{
                // With Bluetooth off, updateUI shows the not found layout, because hasFoundDevice
                // was just cleared, and the user is asked to turn Bluetooth on.
                updateUI();
                mActivity.showMessage(getString(R.string.bluetooth_not_open));
                mActivity.checkPermissions();
            }
        }else{
            //权限不满足时重新检查权限
            mActivity.checkPermissions();
        }
    }

    /**
     * Fires 20 seconds after a scan starts; when no soundbox was seen it switches the page to the
     * not found layout, otherwise the found list stays on screen.
     */
    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG,"ble scan timeout, has devices?: "+hasFoundDevice);
            stopScanSoundbox();
            if(!hasFoundDevice){
                hasFoundDevice = false;
                updateUI();
            }
        }
    };
    /**
     * Fires 10 seconds after the scan starts; it ends the LE scan and starts classic discovery,
     * whose results arrive through mBleReceiver.
     */
    private Runnable discoveryBlutooth =new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG,"discoveryBlutooth >>>> ");
            if(mBtAdapter!=null){
                mBtAdapter.stopLeScan(callback);
                mBtAdapter.startDiscovery();
                Logger.i(TAG,">>>> start discovery ");
            }
        }
    };

    private void stopScanSoundbox(){
        // Returns early before any scan has obtained an adapter; in that case isScanning is left
        // unchanged.
        if(mBtAdapter==null)return;
        // Pending runnables are removed first so a queued discovery cannot restart scanning after
        // this stop.
        mHandler.removeCallbacks(discoveryBlutooth);
        mHandler.removeCallbacks(timeout);
        mBtAdapter.stopLeScan(callback);
        if(mBtAdapter.isDiscovering()){
            mBtAdapter.cancelDiscovery();
        }
        isScanning = false;
    }

    /**
     * Shows one of two layouts based on hasFoundDevice: the found list with a continue search
     * button, or the not found image with skip, help and search again. Both enable the action
     * button and show back.
     */
    private void updateUI(){
        mBackBtn.setVisibility(View.VISIBLE);
        if(hasFoundDevice){
            mTitle.setText(R.string.find_soudbox_below);
            mStateTextView.setText("");
            mActionBtn.setText(R.string.continue_find);
            mRetryhelp.setVisibility(View.INVISIBLE);
            mActionBtn.setEnabled(true);
        }else{
            mTitle.setText("");
            mSkip.setVisibility(View.VISIBLE);
            mStateTextView.setText(R.string.can_not_find_soudbox);
            mStateImgView.setImageResource(R.drawable.pic_search_non);
            mRetryhelp.setVisibility(View.VISIBLE);
            mActionBtn.setText(R.string.find_again);
            mActionBtn.setEnabled(true);
        }
    }
    //监听蓝牙扫描广播
    private BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Logger.d(TAG,"开始扫描 设备...");
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    final String name = device.getName();
                    Logger.i(TAG,"设备名:" + name+ "设备地址:" + device.getAddress());

                    // 根据小聚音箱 名称，检查
                    final boolean isSBDevice = (name!=null && name.contains(mSBname));
                    if (!isSBDevice) {
                        return;
                    }
                    Logger.i(TAG, "soundbox :"+device.getAddress() );
                    hasFoundDevice = true;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                            // Discovery broadcasts carry no RSSI here, so 0 is stored.
                            mDeviceAdapter.addDevice(device, 0, DeviceAdapter.DEVICE_SOURCE_SCAN);
                            mStateImgView.setVisibility(View.INVISIBLE);
                            mInProgressView2.setVisibility(View.INVISIBLE);
                            mDidfindView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Logger.d(TAG,"扫描结束.");
            }

        }
    };

    // 检查小聚账号下家庭数
    private Boolean shouldShowSelectHomePage(){
        // The list comes from SmartHomeMgrJhl and is fetched on the calling thread, which is why
        // callers run this off the main thread. With more than one home, the manager's current
        // home is selected; with exactly one, that home is selected. Every branch returns false,
        // so callers take the INPUT_WIFI path.
        List<Home> mHomeList = SmartHomeMgrJhl.getInstance(mActivity.getApplicationContext()).getHomeList(false);
        if(mHomeList.size()>1){
            mActivity.setSelectedHome(SmartHomeMgrJhl.getInstance(mActivity.getApplicationContext()).getCurrentHome());
            return false;
        }else if(mHomeList.size()==1){
            mActivity.setSelectedHome(mHomeList.get(0));
            return false;
        }
        return false;
    }
    /**
     * List model for found soundboxes, keyed by device name; it is written from Bluetooth
     * callbacks and read by the ListView, so writers lock mDevices.
     */
    private static class DeviceAdapter extends BaseAdapter {
        private final ArrayList<DeviceRecord> mDevices;
        private final LayoutInflater mInflater;
        private final Context mContext;
        /**
         * Time of the last updateUi call, in whole seconds, used to throttle list refreshes.
         */
        private long mLastUpdate = 0;

        public static final int DEVICE_SOURCE_SCAN = 0x00;

        public DeviceAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mDevices = new ArrayList<>();
        }

        public void addDevice(BluetoothDevice device, int rssi, int source) {
            synchronized (mDevices) {
                for (DeviceRecord r : mDevices) {
                    // Records match by name, not address: a device with a known name but a new
                    // address replaces the stored device. A null incoming name never equals a
                    // stored name, so such a device is always appended.
                    if(r.device!=null && r.device.getName()!=null && r.device.getName().equals(device.getName())){
                        if(r.device!=null  && r.device.getAddress()!=null){
                            if(!r.device.getAddress().equals(device.getAddress())){
                                r.device = device;
                            }
                        }
                        r.rssi = rssi;
                        // Refreshing the timestamp keeps the record from being removed by
                        // removeOutdated while it keeps being seen.
                        r.last_scanned = System.currentTimeMillis()/1000;
                        // Updates to an existing record refresh the list at most once a second; a
                        // new record forces a refresh.
                        updateUi(false);
                        return;
                    }
                }

                mDevices.add(new DeviceRecord(device, rssi, source));
                updateUi(true);

            }
        }

        public BluetoothDevice getDevice(int i) {
            // Returns null when the position is past the end of the list.
            if(i<mDevices.size()) {
                return mDevices.get(i).device;
            }else{
                return null;
            }
        }

        public long getItemId(int i) {
            return i;
        }

        public Object getItem(int index) {
            return mDevices.get(index);
        }

        public int getCount() {
            return mDevices.size();
        }

        public View getView(int index, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            // Besides a null view, a recycled view that lacks the name field is re-inflated rather
            // than reused.
            if (view == null || view.findViewById(R.id.soundbox_name) == null) {
                view = mInflater.inflate(R.layout.la_soundbox_listitem, null);
                holder = new ViewHolder();

                holder.soundbox_name = view.findViewById(R.id.soundbox_name);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            DeviceRecord record = mDevices.get(index);
            String name = record.device.getName();
            // Devices with a null or empty name are shown by their address.
            if((name!=null) && (name.length()>0)){
                holder.soundbox_name.setText(record.device.getName());
            }else {
                holder.soundbox_name.setText(record.device.getAddress());
            }
            return view;
        }

        class DeviceRecord {
            public BluetoothDevice device;
            /**
             * Seconds since the epoch when the device was last reported, compared against the
             * current time in removeOutdated.
             */
            public Long last_scanned;
            public int rssi;
            /**
             * Holds the source passed to addDevice; removeOutdated only drops records whose source
             * is DEVICE_SOURCE_SCAN.
             */
            public int state;

            public DeviceRecord(BluetoothDevice device, int rssi, int state) {
                this.device = device;
                this.rssi = rssi;
                this.state = state;
                this.last_scanned = System.currentTimeMillis()/1000;
            }
        }

        static class ViewHolder {
            TextView soundbox_name;
        }

        private void updateUi(boolean forceUpdate) {
            Long now = System.currentTimeMillis()/1000;
            // Example: calls at seconds 100 and 100 give 0 < 1, so the second one is skipped
            // unless forced; a call at 101 passes. mLastUpdate is advanced even when skipped, so a
            // steady stream of skipped calls within the same second keeps being skipped.
            if (forceUpdate || (now - mLastUpdate >= 1)) {
                removeOutdated();
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // notifyDataSetChanged must run on the UI thread, hence the cast of the
                        // context to an Activity; the constructor's context must therefore be an
                        // Activity.
                        notifyDataSetChanged();
                    }
                });
            }
            mLastUpdate = now;
        }

        private void removeOutdated() {
            Long now = System.currentTimeMillis()/1000;
            synchronized (mDevices) {
                Iterator<DeviceRecord> iterator = mDevices.iterator();
                while (iterator.hasNext()) {
                    DeviceRecord r = iterator.next();
                    // A record is dropped when more than 3 seconds have passed since it was last
                    // seen; for example, last_scanned 100 and now 104 gives 4 > 3, so it is
                    // removed, while now 103 keeps it.
                    if (now - r.last_scanned > 3 && r.state == DEVICE_SOURCE_SCAN) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
