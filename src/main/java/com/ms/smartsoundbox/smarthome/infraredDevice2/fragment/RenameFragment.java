/*
 * Final step of adding an infrared device: the user names the device, and the server records it.
 * On entry the fragment reads the device type, brand, remote id, remote key and channel data from
 * the bundle, then asks the server to register the device and stores the returned device id and
 * wifi id. Pressing the rename button needs a name and both ids. A TV (type 1) uploads its channel
 * list first and then its remote, and other types upload only the remote. A successful upload
 * binds the device to the sound box's current home under the typed name, and a successful bind
 * opens the device detail screen.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.network.HttpCallBack2;
import com.ms.smartsoundbox.network.HttpService2;
import com.ms.smartsoundbox.smarthome.DeviceDetailActivity;
import com.ms.smartsoundbox.smarthome.ResourceUtil;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.SocketUtils;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.Channel;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.DeviceResult;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.Kookong;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.KukongRepose;
import com.ms.smartsoundbox.smarthome.renameFragmentBase;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RenameFragment extends renameFragmentBase {
    private static final String TAG = "RenameFragment";
    private DeviceActivity mActivity;
    private int mDeviceType;
    //service 获取当前家庭信息
    private Home home;
    private int mBrandID;
    /**
     * Sent as a number: uploadRemote parses it with Integer.parseInt.
     */
    private String mRemoteId;
    private String mRemoteController;
    private String mChannelListId;
    private String mChannelInfo;
    /**
     * Filled by addDevice's response. The rename button refuses to continue while either this or
     * the wifi id is null or empty.
     */
    private String mDeviceId;
    private String mDeviceWifiId;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mActivity = (DeviceActivity) getActivity();
        // Kept open until addDevice gets an answer, so the user cannot rename before the device
        // ids exist.
        LoadingDialog.show(mActivity, false);

        mDeviceType = savedInstanceState.getInt("device-type");
        mBrandID = savedInstanceState.getInt("brandId");
        mRemoteId = savedInstanceState.getString("remoteID");
        mRemoteController = savedInstanceState.getString("kukong-key");
        mChannelListId = savedInstanceState.getString("channelListId");
        mChannelInfo = savedInstanceState.getString("channelInfo");
        Logger.d(TAG, "channelListId  " + mChannelListId);
        Logger.d(TAG, "channelInfo  " + mChannelInfo);

        addDevice();
    }

    /**
     * Registers the device type and brand with the server, using the sign-on token, the sound box
     * version and the current time. Every outcome closes the dialog and re-enables the buttons,
     * and only a response with both ids leaves the fragment ready to add the device.
     */
    private void addDevice() {
        int mVersion = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();
        // The version integer becomes "major.minor": 123456 gives 123456 / 100000 = 1 and (123456
        // % 100000) / 1000 = 23, so "1.23".
        HttpService2.getService().getRequestService().addDevice(mDeviceType, mBrandID, SignonManager.getInstance().getSingonInfo().getToken(), String.format("%d.%02d", (mVersion / 100000), ((mVersion) % 100000) / 1000), System.currentTimeMillis())
                .enqueue(new HttpCallBack2<DeviceResult>(DeviceResult.class) {
                    @Override
                    public String onStringProcessor(String response) {
                        Logger.e(TAG, " get session list onStringProcessor...");
                        return response;
                    }

                    @Override
                    public void onSuccess(DeviceResult data) {
                        // A missing body or response object ends the flow with the ids still null,
                        // which blocks the rename button later.
                        if (data == null || data.response == null) {
                            Logger.e(TAG, "deviceId 获取失败");
                            LoadingDialog.dismiss();
                            setEnable(true);
                            return;
                        }
                        mDeviceWifiId = data.response.wifiId;
                        mDeviceId = data.response.deviceId;
                        Logger.d(TAG, "wifiID  " + mDeviceWifiId);
                        Logger.d(TAG, "deviceID  " + mDeviceId);
                        LoadingDialog.dismiss();
                        setEnable(true);
                        if (mDeviceId == null || mDeviceId.isEmpty()) {
                            Logger.e(TAG, "deviceId 获取失败");
                            return;
                        }
                        if (mDeviceWifiId == null || mDeviceWifiId.isEmpty()) {
                            Logger.e(TAG, "wifiId 获取失败");
                            return;
                        }
                        Logger.e(TAG, " success " + data.toString());
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        Logger.e(TAG, "  error: " + errorCode + " msg: " + errorMsg);
                        LoadingDialog.dismiss();
                        setEnable(true);
                    }
                });
    }

    /**
     * Locks or unlocks the back and action buttons together so the upload chain cannot be
     * restarted or left while requests are running.
     */
    private void setEnable(boolean ena) {
        mBtnback.setEnabled(ena);
        mAction.setEnabled(ena);
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.rename_device:
                // Checks run in order: a non-empty name, then both server ids, then channel info
                // for TVs. Each failure shows a toast and leaves the buttons enabled.
                if (TextUtils.isEmpty(mRename.getText().toString())) {
                    ToastUtil.showToast(mActivity, "请为你的设备起一个好听的名字吧");
                    return;
                }
                if (mDeviceWifiId == null || mDeviceWifiId.isEmpty() || mDeviceId == null || mDeviceId
                        .isEmpty()) {
                    Logger.e(TAG, "绑定智能设备出错 deviceID or wifiID null");
                    ToastUtil.showToast(getContext(), "添加设备失败");
                    return;
                }
                // a TV (type 1) needs channel info before it can be added
                if (mDeviceType == 1 && (mChannelInfo == null || mChannelInfo
                        .isEmpty())) {
                    Logger.e(TAG, "绑定智能设备出错  channerInfo is null");
                    ToastUtil.showToast(getContext(), "添加设备失败");
                    return;
                }
                // The buttons stay disabled until some step of the chain fails or startActivity
                // runs.
                setEnable(false);
                LoadingDialog.show(mActivity, false);
                // The current home is read here, and bindDevice and startActivity use it later.
                home = SmartHomeMgrJhl.getInstance(mActivity).getCurrentSoundBoxHome();
                // Order matters for a TV: uploadChannel calls uploadRemote only after its own
                // success, and uploadRemote calls bindDevice.
                if (mDeviceType != 1) {
                    uploadRemote();
                } else {
                    if (mChannelInfo == null || mChannelInfo.isEmpty()) {
                        Logger.d(TAG, "channerl  is null ");
                        return;
                    }
                    uploadChannel();
                }
                break;
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Binds the device to the home on an io thread, because bindInfraedDevice is called
     * synchronously. The boolean is delivered on the main thread, where true opens the detail
     * screen and false resets the UI and shows a toast.
     */
    private void bindDevice() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // The name is read from the text field at bind time, so it is the same text that
                // startActivity later passes as DEVICENAME.
                emitter.onNext(SmartHomeMgrJhl.getInstance(mActivity)
                        .bindInfraedDevice(home, mDeviceWifiId, mDeviceId, mRename.getText().toString()));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    startActivity();
                } else {
                    LoadingDialog.dismiss();
                    setEnable(true);
                    Logger.e("TAG", "绑定智能设备出错");
                    ToastUtil.showToast(getContext(), "添加设备失败");
                }
            }
        });
    }

    /**
     * Posts a JSON body holding the device id, the numeric remote id and the remote key. Only a
     * response with resultCode 0 continues to bindDevice, and any other result or a transport
     * failure resets the UI.
     */
    private void uploadRemote() {
        int mVersion = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();
        HttpService2.getService().getRequestService().uploadRemote(SignonManager.getInstance().getSingonInfo().getToken(), String.format("%d.%02d", (mVersion / 100000), ((mVersion) % 100000) / 1000), System.currentTimeMillis(), RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(new KukongRepose().setDeviceId(mDeviceId).setRemoteId(Integer.parseInt(mRemoteId)).setRemoteController(mRemoteController)))).enqueue(new HttpCallBack2<DeviceResult>(DeviceResult.class) {

            @Override
            public String onStringProcessor(String response) {
                Logger.e(TAG, " get session list onStringProcessor...");
                return response;
            }

            @Override
            public void onSuccess(DeviceResult data) {
                Logger.e(TAG, " success " + data);
                if (data == null || data.response == null || data.response.resultCode != 0) {
                    LoadingDialog.dismiss();
                    setEnable(true);
                    Logger.e("TAG", "绑定智能设备出错");
                    ToastUtil.showToast(getContext(), "添加设备失败");
                    return;
                }
                bindDevice();
            }

            @Override
            public void onFailure(int i, String s) {
                LoadingDialog.dismiss();
                setEnable(true);
                Logger.e(TAG, "  error: " + i + " msg: " + s);
                Logger.e("TAG", "绑定智能设备出错");
                ToastUtil.showToast(getContext(), "添加设备失败");
            }
        });
    }

    /**
     * Posts the device id, channel list id and channel info as JSON. A resultCode of 0 continues
     * to uploadRemote, so a TV is bound only after both uploads succeed.
     */
    private void uploadChannel() {
        int mVersion = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();
        HttpService2.getService().getRequestService().uploadTvChannel(SignonManager.getInstance().getSingonInfo().getToken(), String.format("%d.%02d", (mVersion / 100000), ((mVersion) % 100000) / 1000), System.currentTimeMillis(), RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(new Channel(mDeviceId, mChannelListId, mChannelInfo)))).enqueue(new HttpCallBack2<DeviceResult>(DeviceResult.class) {
            @Override
            public String onStringProcessor(String response) {
                Logger.e(TAG, " get session list onStringProcessor...");
                return response;
            }

            @Override
            public void onSuccess(DeviceResult data) {
                if (data == null || data.response == null || data.response.resultCode != 0) {
                    LoadingDialog.dismiss();
                    setEnable(true);
                    Logger.e("TAG", "绑定智能设备出错");
                    ToastUtil.showToast(getContext(), "添加设备失败");
                    return;
                }

                Logger.d(TAG, "result: " + data.response.resultCode);
                Logger.d(TAG, "result: " + data.response.desc);
                uploadRemote();
            }

            @Override
            public void onFailure(int i, String s) {
                LoadingDialog.dismiss();
                setEnable(true);
                Logger.e(TAG, "  error: " + i + " msg: " + s);
                Logger.e("TAG", "绑定智能设备出错");
                ToastUtil.showToast(getContext(), "添加设备失败");
            }
        });
    }

    /**
     * Ends the flow by opening the device detail screen with the home id, name, type code, wifi id
     * and icon resource, then finishing the host activity.
     */
    private void startActivity() {
        FragmentActivity activity = getActivity();
        // If the fragment is no longer attached, only the dialog is closed and no screen is
        // started.
        if (activity == null || activity.isFinishing() || isDetached() || !isAdded()) {
            LoadingDialog.dismiss();
            return;
        }
        LoadingDialog.dismiss();
        setEnable(true);
        Intent intent = new Intent(mActivity, DeviceDetailActivity.class);
        intent.putExtra("DEVICE_FROM", AiotDevice.FROM.JHL);
        intent.putExtra("HOMEID", home.getHomeId());
        intent.putExtra("DEVICENAME", mRename.getText().toString());
        intent.putExtra("TYPE_CODE", Kookong.getDeviceTypeCode(mDeviceType));
        intent.putExtra("WIFIID", mDeviceWifiId);
        intent.putExtra("RESCIC", new ResourceUtil(mActivity).getResIdByDevTypCode(Kookong.getDeviceTypeCode(mDeviceType), "", mDeviceWifiId));
        // Sends "end" over SocketUtils before the detail screen starts and the host activity is
        // finished.
        SocketUtils.getInstance().sendMessage("end");
        startActivity(intent);
        mActivity.finish();
    }
}
