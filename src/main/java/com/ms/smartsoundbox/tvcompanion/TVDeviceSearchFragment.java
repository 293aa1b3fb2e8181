/*
 * Shows the TV devices found on the local network, along with the Wi-Fi name the phone is
 * connected to. onCreate builds a static Handler, and initView binds the views and requests
 * location permission. When location is on, initView fills the screen at once. Otherwise it shows
 * a dialog, and the screen is filled later by handler messages that call refreshUI. refreshUI
 * reads Fly2tvApplication's Wi-Fi state and device list, then switches between the list layout and
 * the empty layout. The refresh button starts discovery, spins until a delayed SEARCHFINISH
 * message, and may call loadBoxIPInfo to fetch the sound box status off the main thread and store
 * the TV address it reports in TvCompanionActivity.
 */
package com.ms.smartsoundbox.tvcompanion;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.TVDevice.DeviceAdapter;
import com.ms.smartsoundbox.TVDevice.DeviceUtil;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.utils.LocationUtil;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.WifiUtil;
import com.ms.smartsoundbox.utils.photo.PermissionUtils;
import com.ms.smartsoundbox.widget.Dialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索局域网电视设备
 */

public class TVDeviceSearchFragment extends BaseFragment{
    private final static String TAG = "TVDeviceSearchFragment";

    private RelativeLayout mLayout_devicelist;
    private RelativeLayout mLayout_nodevice;
    private TextView mText_wifiname;
    private TextView mText_devicenum;
    private TextView mText_nodevice;
    private ImageView mbtn_refresh;
    private ImageView mImagewifi;
    private TextView mTextWifi;
    private TextView mTextJumptoHelp;
    private ListView mDeviceList;
    private RelativeLayout mLayout_wifiinfo;

    /**
     * Public and static, so other classes can post the messages handled in initHandler. It is
     * replaced on each onCreate and set to null in onDestroy, so any sender must check for null,
     * as the refresh click does.
     */
    public static Handler mHandler;
    private Animation mAnimRotate;
    /**
     * Set in initView by casting the host activity, so the host must be a TvCompanionActivity.
     */
    private TvCompanionActivity mActivity;
    private Context mContext = null;

    private DeviceAdapter mDeviceAdapter;

    /**
     * Non-null while the location dialog is waiting for its button; the button's click clears it.
     */
    private Dialog.Builder2 mRequestLocationAlert;

    /**
     * Last SSID read by refreshUI, with "<unknown ssid>" turned into an empty string.
     */
    private String wifiname = "";
    /**
     * True when no loadBoxIPInfo lookup is in flight. loadBoxIPInfo sets it false before
     * subscribing, and each early return in its consumer sets it back to true.
     */
    private boolean isLoadover = true;

    /**
     * Static, so the value survives the fragment being recreated. The back button uses it:
     * FRAGMENT_OPEN and FRAGMENT_CLOSE return to those screens, and anything else passes
     * FRAGMENT_PRE.
     */
    private static int PRE_FRAGMENT;

    /**
     * Requested in initView under request code 125, the same code used when opening the location
     * settings screen.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The handler is built here, before the views exist, yet its cases use mDeviceAdapter and
     * mbtn_refresh, which are only assigned in the private initView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
    }

    /**
     * The bundle must carry a "title" entry, because the bundle is dereferenced here without a
     * null check.
     */
    @Override
    protected void initView(View view, Bundle bundle) {
        mActivity = (TvCompanionActivity)getActivity();
        mContext = mActivity.getBaseContext();
        TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
        titleTv.setText(bundle.getString("title"));
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // Loaded once here and started on each refresh tap.
        mAnimRotate = AnimationUtils.loadAnimation(mActivity, R.anim.loading_progressbar);

        initView( view);
    }

    /**
     * Callers set this before switching to this screen, so the back button knows where to return.
     */
    public static void setPreFragment(int pre){
        Logger.i(TAG, " set pre: " + pre);
        PRE_FRAGMENT = pre;
    }

    public static int getPreFragment(){
        Logger.i(TAG, " get pre: " + PRE_FRAGMENT);
        return PRE_FRAGMENT;
    }

    /**
     * Handler is created with no Looper argument, so it binds to the looper of the thread running
     * onCreate, which is the main thread; the UI work in handleMessage relies on this.
     */
    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message message){
                Logger.i(TAG, "msg"+message.what);
                switch (message.what) {
                    // Only redraws the existing rows; it does not reload the device list from the
                    // application.
                    case Config.SELECTDEVICESUCCESS:
                        mDeviceAdapter.notifyDataSetChanged();
                        break;
                    // A finished search, a Wi-Fi drop and an explicit refresh all rebuild the
                    // whole screen from current state.
                    case Config.DLNA_FIND_FINISHED:
                        refreshUI();
                        break;
                    case Config.WIFIDISCONNECT:
                        refreshUI();
                        break;
                    case Config.REFRESHUI:
                        refreshUI();
                        break;
                    case Config.SEARCHFINISH:
                        // stop the refresh button animation
                        mbtn_refresh.setAnimation(null);
                        mbtn_refresh.setClickable(true);
                        break;
                }
            }
        };
    }

    private void initView(View view){
        mLayout_devicelist = (RelativeLayout)view.findViewById(R.id.layout_devicelist);
        mLayout_nodevice = (RelativeLayout)view.findViewById(R.id.layout_nodevice);
        mText_wifiname = (TextView)view.findViewById(R.id.text_wifiname);
        mText_devicenum = (TextView)view.findViewById(R.id.text_middle);
        mbtn_refresh = (ImageView)view.findViewById(R.id.btn_refresh);
        mText_nodevice = (TextView)view.findViewById(R.id.text_nodevice);
        mImagewifi = (ImageView)view.findViewById(R.id.iamge_wifi);

        mbtn_refresh.setOnClickListener(this);
        mDeviceAdapter = new DeviceAdapter(mActivity);
        mDeviceList = (ListView)view.findViewById(R.id.list_device);

        mTextWifi = (TextView)view.findViewById(R.id.text_wifi);
        mTextJumptoHelp = (TextView)view.findViewById(R.id.text_jumptohelp);
        // OR-ing the underline flag into the current flags keeps any paint flags already set.
        mTextJumptoHelp.getPaint().setFlags(mTextJumptoHelp.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextJumptoHelp.setOnClickListener(this);
        mLayout_wifiinfo = (RelativeLayout)view.findViewById(R.id.layout_wifiname);

        PermissionUtils.getInstance(mActivity).checkPermission(125, permissions);
        // With location off, the screen is not filled here. It is refreshed later by handler
        // messages DLNA_FIND_FINISHED, WIFIDISCONNECT or REFRESHUI.
        if(!LocationUtil.isLocationAvailable(mContext)){
            mRequestLocationAlert = new Dialog.Builder2(mActivity);
            mRequestLocationAlert.setBlackText(getResources().getString(R.string.location_not_avaliable))
                    .setButtonRight("确定", new Dialog.ClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Started on the activity, so the result reaches the activity's
                            // onActivityResult and not this fragment.
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            mActivity.startActivityForResult(i, 125);
                            mRequestLocationAlert = null;
                        }
                    })
                    .hideBtnLeft()
                    .setCanceledOnTouchOutside(false)
                    .setSize(840, 0);
            mRequestLocationAlert.show();
        }else {
            refreshUI();
        }
    }

    /**
     * Rebuilds the screen from application state, with no search of its own. Without Wi-Fi, it
     * shows a zero count and the no-Wi-Fi text. With Wi-Fi, it shows the SSID and then either the
     * list or the "no device" text.
     */
    public void refreshUI(){
        Logger.d(TAG, "refreshUI");
        if(!Fly2tvApplication.isWifiConnect()){
            mText_devicenum.setText("0");
            mText_nodevice.setText(R.string.nowifi);
            mTextWifi.setVisibility(View.INVISIBLE);
            mImagewifi.setVisibility(View.INVISIBLE);
            mLayout_devicelist.setVisibility(View.INVISIBLE);
            mLayout_nodevice.setVisibility(View.VISIBLE);
        }else {
            mTextWifi.setVisibility(View.VISIBLE);
            mImagewifi.setVisibility(View.VISIBLE);
            wifiname = WifiUtil.init(mActivity).getSSID();
            Logger.d(TAG, "wifiname: " + wifiname);

            // Android reports this placeholder when the SSID cannot be read, for example without
            // location access; it is mapped to empty so the label shows nothing instead of the
            // placeholder.
            if("<unknown ssid>".equals(wifiname)){
                wifiname = "";
            }

            // Only a real, non-empty SSID stops the activity's timer; a missing or placeholder
            // name leaves it running.
            if(wifiname != null && !wifiname.isEmpty()){
                mActivity.closeTimer();
            }
            mText_wifiname.setText(wifiname);
            mTextWifi.setText(wifiname);


            // With three devices, for example, the count reads "3", the adapter gets the list and
            // the list layout replaces the empty layout; a null or empty list gives "0" and the
            // empty layout.
            ArrayList devicelist = Fly2tvApplication.getDeviceList();
            if (devicelist != null && devicelist.size() > 0) {
                Logger.d(TAG, "devicelist.size" + devicelist.size());
                mText_devicenum.setText(String.valueOf(devicelist.size()));
                mDeviceAdapter.setData(devicelist);
                // The adapter is reattached on every refresh, so the list view is rebound each
                // time even though the adapter instance is reused.
                mDeviceList.setAdapter(mDeviceAdapter);
                mDeviceAdapter.notifyDataSetChanged();
                mLayout_devicelist.setVisibility(View.VISIBLE);
                mLayout_nodevice.setVisibility(View.INVISIBLE);
            } else {
                mText_devicenum.setText("0");
                mText_nodevice.setText(R.string.searchdevice_none);
                mLayout_devicelist.setVisibility(View.INVISIBLE);
                mLayout_nodevice.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:{
                // Back goes to the close or open screen when this screen was entered from one of
                // them; any other stored value falls through to FRAGMENT_PRE with an empty title.
                if(getPreFragment() == Config.FRAGMENT_CLOSE){
                    mActivity.switchFragment(Config.FRAGMENT_CLOSE, false, TvCompanionActivity.getCurrentDeviceName());
                }else if(getPreFragment() == Config.FRAGMENT_OPEN){
                    mActivity.switchFragment(Config.FRAGMENT_OPEN, false, getString(R.string.title_open_tvcompanion));
                } else if (getPreFragment() == Config.FRAGMENT_CLOSE) {
                    mActivity.switchFragment(Config.FRAGMENT_CLOSE, false, TvCompanionActivity.getCurrentDeviceName());
                } else {
                    mActivity.switchFragment(Config.FRAGMENT_PRE, false, "");
                }
            }
            break;
            case R.id.btn_refresh:{
                // Without Wi-Fi, nothing is started and only a toast is shown.
                if(Fly2tvApplication.isWifiConnect()){
                    String ip = TvCompanionActivity.getCurrentDeviceIp();
                    // Assumes getCurrentDeviceIp never returns null, since equals is called on its
                    // result directly.
                    if(ip.equals("")){
                        // loadBoxIPInfo clears isLoadover before it returns, and its result
                        // arrives later on the main thread. So a lookup started here stops the
                        // isLoadover check below from starting a second one during the same tap.
                        loadBoxIPInfo(mContext);
                    }
                    // The button stays unclickable until message SEARCHFINISH arrives, so repeated
                    // taps cannot restart discovery during the 5000 ms animation.
                    mbtn_refresh.startAnimation(mAnimRotate);
                    mbtn_refresh.setClickable(false);
                    if(mHandler != null) {
                        // Matches the spin time. SEARCHFINISH stops the animation and makes the
                        // button clickable again, so taps during these 5000 ms are ignored.
                        long refreshAnimTime = 5000;
                        mHandler.sendEmptyMessageDelayed(Config.SEARCHFINISH, refreshAnimTime);
                    }
                    DeviceUtil.startFindDeviceList();
                    // The address is read again after discovery starts; a lookup runs only if it
                    // is still empty and no earlier lookup is pending.
                    ip = TvCompanionActivity.getCurrentDeviceIp();
                    if (ip.equals("")) {
                        if (isLoadover) {
                            loadBoxIPInfo(mContext);
                        }
                    }

                }else{
                    Toast.makeText(mActivity, getResources().getText(R.string.setwifi), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.text_jumptohelp:{
                // Tells the help screen to return here when its own back button is pressed.
                TvHelpSupportListFragment.setPreFragment(Config.FRAGMENT_SEARCH);
                mActivity.switchFragment(Config.FRAGMENT_HELP, false, "");
            }
            break;
        }
    }

    /**
     * Fetches the sound box status map on an IO thread and handles it on the main thread. When
     * both address parts in the map are positive, it stores the joined address as the current
     * device IP. Every return path in the consumer releases isLoadover.
     */
    public void loadBoxIPInfo(Context context) {
        Logger.i(TAG,"loadBoxIPInfo");
        isLoadover = false;
        Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {       // 3.需要进行io操作了
            @Override
            public void subscribe(ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> e) {      // 4.实际的io操作
                // Runs on the IO thread, so this blocking call does not hold up the UI.
                HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>  box_status = SmartHomeMgrJhl.getInstance(context).getSoundboxStatus();
                e.onNext(box_status);     // 5.请求完数据后发出通知(执行Consumer.accept方法)
                e.onComplete();           // 6.调用complete()方法来结束该事件传递(Consumer不会执行)
            }
        }).subscribeOn(Schedulers.io())                                  // 1.被观察者在IO线程中来执行(指定上游被观察者的代码执行线程)
                .observeOn(AndroidSchedulers.mainThread())               // 2.指定下游观察者的代码执行线程
                .subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
                    @Override
                    public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> box_status) throws Exception {   // 7.收到通知,在主线程处理结果
                        Logger.i(TAG,  "loadBoxInfo result=" + box_status);

                        // An empty or missing status means no address is known; the flag is
                        // released and the stored IP is left unchanged.
                        if (box_status == null || box_status.isEmpty()) {
                            isLoadover = true;
                            return;
                        }
                        Integer ip1 = box_status.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip1);

                        Logger.i(TAG, "ip1=" + ip1);

                        // A missing or non-positive first part counts as unset, so nothing is
                        // stored.
                        if (ip1 == null || ip1 <= 0) {
                            isLoadover = true;
                            return;
                        }
                        String ip = "";
                        ip = DeviceUtil.intToString(ip1);

                        Integer ip2 = box_status.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip2);
                        Logger.i(TAG, "ip2=" + ip2);

                        // The stored value is intToString(ip1) + "." + intToString(ip2). If the
                        // second part is missing or not positive, nothing is stored, even though
                        // the first part was valid.
                        if (ip2 != null && ip2 > 0 ) {
                            ip += "." + DeviceUtil.intToString(ip2);
                            TvCompanionActivity.setCurrentDeviceIp(ip);
                            isLoadover = true;
                            Logger.i(TAG, "setCurrentDeviceIp ip=" + ip);
                            return;
                        } else {
                            isLoadover = true;
                            return;
                        }
                    }
                });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_searchdevice;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mHandler = null;
        Fly2tvApplication.setCurrenthandingDevice(null);
        Fly2tvApplication.setCurrentDevice(null);
        DeviceAdapter.mHandler= null;
    }
}
