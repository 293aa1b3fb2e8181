/*
 * Renames a cloud device that reaches this fragment in a Bundle. An empty name is rejected with a
 * prompt, an unchanged name just closes the screen, and a name AiotMgr already reports as existing
 * is refused. Otherwise a loading view is shown while an RxJava stream runs the update on an io
 * thread. The new name is set on the device's underlying Devices object and passed to
 * SmartHomeMgrJhk.updateDevice. The boolean result comes back on the main thread, which shows a
 * toast and closes the activity on success.
 */
package com.ms.smartsoundbox.smarthome.aiotDevice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.smarthome.renameFragmentBase;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 云端设备重命名
 */
public class renameAiotDeviceFragment extends renameFragmentBase {

    private AiotDevice mAiotDevice;

    /**
     * Dispatches clicks by view id: back closes the hosting activity, and the rename button
     * validates and submits the text.
     */
    @Override
    protected void onViewClick(int id) {
        switch (id){
            case R.id.btn_back:{
                getActivity().finish();
            }
            break;
            case R.id.rename_device:{
                String newName = mRename.getText().toString();
                // TextUtils.isEmpty treats both null and "" as empty, so neither ever reaches
                // rename.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showToast(getActivity(), "请为你的设备起一个好听的名字吧");
                    return ;
                }
                rename(newName);
            }
            break;
            default:
            break;
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The device is read from the saved-state bundle when one is given. mAiotDevice keeps its
        // value when the bundle is null.
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            mAiotDevice = (AiotDevice) bundle.getSerializable("AIOTDEVICE");
        }
        // The current nickname becomes the hint, so a user sees the old name while typing a new
        // one.
        mRename.setHint(mAiotDevice.getDeviceNickName());
    }

    private void rename(final String newName) {
        // Submitting the current nickname finishes without any network call. The isAdded check
        // avoids finishing an activity the fragment has left.
        if (newName != null && newName.equals(mAiotDevice.getDeviceNickName())) {
            if (getActivity() != null && this.isAdded()) {
                getActivity().finish();
            }

            return;
        }
        // The duplicate check runs on the calling thread before the loading view appears, so a
        // rejected name never starts a request.
        if (AiotMgr.getInstance(getActivity()).isNameExist(newName)) {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.tv_name_already_have));
            return ;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // The cast assumes the device wraps a Devices object. The name is set on it before
                // updateDevice is called with the wrapping AiotDevice.
                Devices jhkdevice = (Devices) mAiotDevice.getRealObj();
                jhkdevice.name.userDefName = newName;
                boolean succ = SmartHomeMgrJhk.getInstance(getContext()).updateDevice(mAiotDevice);
                emitter.onNext(succ);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        final boolean succ = aBoolean;
                        // The loading view is hidden on both outcomes. Only success closes the
                        // screen. On failure the user stays on it to retry.
                        mLoadingView.setVisibility(View.INVISIBLE);
                        if (succ) {
                            ToastUtil.showToast(getActivity(), "修改成功");
                            if (getActivity() != null && renameAiotDeviceFragment.this.isAdded()) {
                                getActivity().finish();
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "修改失败");
                        }
                    }
                });
    }
}
