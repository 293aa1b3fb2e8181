/*
 * Ends the infrared add flow by naming the device and binding it. The InfrareDevice passed under
 * "PARAM" supplies the hint for the rename field from renameFragmentBase. On confirm,
 * SmartHomeMgrJhl binds it to the current sound box home on an io thread. On success it opens
 * DeviceDetailActivity with the device's identifiers and finishes the add activity. On failure it
 * logs, shows a toast and leaves the user here to try again.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.smarthome.DeviceDetailActivity;
import com.ms.smartsoundbox.smarthome.ResourceUtil;
import com.ms.smartsoundbox.smarthome.renameFragmentBase;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class renameDeviceFragment extends renameFragmentBase{

    private AddInfraredDeviceActivity mActivity;
    private InfrareDevice mDevice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (AddInfraredDeviceActivity)getActivity();
        // The arguments must hold a Serializable InfrareDevice under "PARAM"; no fallback is made
        // if they do not.
        mDevice = (InfrareDevice) getArguments().getSerializable("PARAM");
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // The name is only a hint, so the field starts empty and an untouched field fails the
        // empty check below.
        mRename.setHint(mDevice.mName);
    }

    @Override
    protected void onViewClick(int id) {
        switch (id){
            case R.id.btn_back:
                // Back only pops this fragment and returns to the previous step; the activity
                // stays open.
                getFragmentManager().popBackStack();
                break;
            case R.id.rename_device:
                // TextUtils.isEmpty rejects only the empty string, so a name of spaces passes.
                if(TextUtils.isEmpty(mRename.getText().toString())){
                    ToastUtil.showToast(mActivity, "请为你的设备起一个好听的名字吧");
                    return;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                // The home is read once, so the bind call and the HOMEID extra use the same Home.
                final Home home = SmartHomeMgrJhl.getInstance(getContext()).getCurrentSoundBoxHome();
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        // The boolean result of the bind, made with the device's WiFi id, device
                        // FC and the typed name, is what the consumer branches on.
                        emitter.onNext(SmartHomeMgrJhl.getInstance(getContext()).bindInfraedDevice(home, mDevice.mWiFiFid,
                                mDevice.mDeviceFC, mRename.getText().toString()));
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The loader is hidden on both branches, so a failed bind leaves the
                        // screen usable for another try.
                        if(aBoolean){
                            mLoadingView.setVisibility(View.INVISIBLE);
                            Intent intent = new Intent(mActivity, DeviceDetailActivity.class);
                            intent.putExtra("DEVICE_FROM", AiotDevice.FROM.JHL);
                            intent.putExtra("HOMEID", home.getHomeId());
                            intent.putExtra("DEVICENAME", mRename.getText().toString());
                            intent.putExtra("TYPE_CODE", mDevice.mTypeCode);
                            intent.putExtra("WIFIID", mDevice.mWiFiFid);
                            // RESCIC carries the resource id ResourceUtil picks by type code, an
                            // empty string and the WiFi id.
                            intent.putExtra("RESCIC", new ResourceUtil(mActivity).getResIdByDevTypCode(mDevice.mTypeCode, "", mDevice.mWiFiFid));
                            mActivity.startActivity(intent);
                            // The add activity is finished, so back from the detail screen does
                            // not reopen the add flow.
                            mActivity.finish();
                        }else{
                            Logger.e("TAG","绑定智能设备出错");
                            mLoadingView.setVisibility(View.INVISIBLE);
                            ToastUtil.showToast(mActivity,"添加设备失败");
                        }
                    }
                });

                break;
        }
    }
}
