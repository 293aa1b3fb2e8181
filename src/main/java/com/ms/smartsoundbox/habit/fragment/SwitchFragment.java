/*
 * Shows and toggles an on/off habit-formation setting that is kept as a cloud record. `loadData`
 * downloads the HabitStatus records on the IO thread and keeps the first one in `mRecord`, with
 * its `passback` in `mStatus`. It then sets the button label on the main thread, and uses a new
 * `Status` with `enable` 0 when no record exists. A switch click flips `mStatus.enable` locally
 * and uploads a `RecordBody` built from `mRecord` or from defaults. On success it posts a change
 * command to the device and then reloads; on an upload failure it flips the value back. `mStatus`
 * and `mRecord` are shared by the load and click paths, and clicks do nothing until a load has set
 * `mStatus`.
 */
package com.ms.smartsoundbox.habit.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.habit.data.Status;
import com.ms.smartsoundbox.habit.data.StatusResult;
import com.ms.smartsoundbox.habit.data.VipStatusResult;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SwitchFragment extends BaseFragment {
    public static final String TAG = "SwitchFragment";
    private Activity mActivity;
    /**
     * First record from the last download that returned records. It stays null until then, and
     * when null the upload builds a record from default fields.
     */
    private StatusResult mRecord;
    private Button btn_swtch;
    /**
     * Current switch state. `enable` 0 shows the open label; any other value shows the close
     * label.
     */
    private Status mStatus;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_baby_switch;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = getActivity();
        // The light status bar flag together with a white bar colour gives dark status icons on a
        // white background.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(mActivity, getResources().getColor(R.color.white), 0);

        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_baby_habit_formation);
        // Both buttons use this fragment as their listener; their ids are handled in
        // `onViewClick`.
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        btn_swtch = view.findViewById(R.id.btn_swtch);
        btn_swtch.setOnClickListener(this);


        loadData();
    }

    /**
     * Public, and called again after a successful toggle to re-read the state from the cloud.
     */
    public void loadData() {
        Observable.create(new ObservableOnSubscribe<VipStatusResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipStatusResult> emitter) throws Exception {
                // Requests up to 20 HabitStatus records starting at row 0, though only the first
                // record is used below.
                HashMap<String, String> qBody = HiCloudSDKWrapper.setVIPPublic();
                qBody.put("contentType", "HabitStatus");
                qBody.put("productCode", "HISVB");
                qBody.put("recordVersion", "0");
                qBody.put("pageSize", "20");
                qBody.put("startRow", "0");
                String info = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, qBody);
                Logger.e(TAG, "习惯养成开关: " + info);

                VipStatusResult body;
                try {
                    // Malformed JSON yields an empty `VipStatusResult`, which then takes the
                    // default-off branch if its fields fail the checks below.
                    body = new Gson().fromJson(info, VipStatusResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    body = new VipStatusResult();
                }

                emitter.onNext(body);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipStatusResult>() {
                    @Override
                    public void accept(VipStatusResult result) throws Exception {
                        // Dismissed before the detach check, so the dialog shown by a toggle is
                        // closed even when the fragment is gone.
                        LoadingDialog.dismiss();
                        if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                            return;
                        }
                        // With no usable record, a new `Status` with `enable` 0 is used and
                        // `mRecord` keeps its previous value (null on a first load). The next
                        // upload therefore uses the default fields in that case.
                        if (result == null || result.resultCode != 0 || result.records == null || result.records.isEmpty()) {
                            //默认关闭
                            mStatus = new Status();
                            mStatus.enable = 0;
                            btn_swtch.setText(R.string.open_baby_habit_formation);
                            return;
                        }
                        mRecord = result.records.get(0);
                        // `mStatus` refers to the record's own `passback` object, so the flips in
                        // `onViewClick` change that object as well.
                        mStatus = mRecord.passback;

                        if(mStatus.enable == 0){
                            btn_swtch.setText(R.string.open_baby_habit_formation);
                        }else{
                            btn_swtch.setText(R.string.close_baby_habit_formation);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "习惯养成开关: " + throwable);
                        LoadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_swtch:
                //开关状态
                if (mStatus == null) {
                    break;
                }
                try {
                    // Flipped before the upload: 0 becomes 1, and 1 or any other nonzero value
                    // becomes 0. The button label is not changed until `loadData` runs again.
                    if (mStatus.enable == 0) {
                        mStatus.enable = 1;
                    } else {
                        mStatus.enable = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, e.getMessage());
                }
                // The dialog is dismissed on every outcome: in the failure branch, in the error
                // consumer, or in the command callback.
                LoadingDialog.show(mActivity);
                Observable.create(new ObservableOnSubscribe<VipStatusResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<VipStatusResult> emitter) throws Exception {
                        RecordBody body;
                        // Without a stored record, a fresh HabitStatus record with "0" placeholder
                        // fields is sent. Otherwise the stored record's content type, ids,
                        // provider and push source are reused, with `wxpushsrc` converted from int
                        // to string.
                        if (mRecord == null) {
                            body = new RecordBody().setContentType("HabitStatus")
                                    .setDetail_url("0")
                                    .setPassback(mStatus)
                                    .setProductCode("HISVB")
                                    .setProgram_id("0")
                                    .setProvider("0")
                                    .setWxpushsrc("0");
                        } else {
                            body = new RecordBody().setContentType(mRecord.contentType)
                                    .setDetail_url(mRecord.detail_url)
                                    .setPassback(mStatus)
                                    .setProductCode(mRecord.productCode)
                                    .setProgram_id(mRecord.program_id)
                                    .setProvider(mRecord.provider)
                                    .setWxpushsrc(Integer.toString(mRecord.wxpushsrc));
                        }

                        // `setVIPPublic(body)` wraps the record body with the common VIP
                        // parameters before the blocking upload.
                        String info = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, HiCloudSDKWrapper.setVIPPublic(body));
                        Logger.d(TAG, "习惯养成开关 >>> " + info);
                        VipStatusResult result;
                        try {
                            result = new Gson().fromJson(info, VipStatusResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            result = new VipStatusResult();
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<VipStatusResult>() {
                            @Override
                            public void accept(VipStatusResult result) throws Exception {
                                // Success is judged by `errorCode` here, not `resultCode` as in
                                // `loadData`. A nonzero code undoes the local flip, so with 1
                                // flipped to 0 `enable` returns to 1 and again matches the
                                // unchanged label.
                                if (result == null || result.errorCode != 0) {
                                    LoadingDialog.dismiss();
                                    mStatus.enable = mStatus.enable == 0 ? 1 : 0;
                                    ToastUtil.showToast(mActivity, "习惯养成设置失败");
                                } else {
                                    //向云发送状态
                                    CmdUtil.init(mActivity).postCmd(new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE, CtrCmd.CONTENT_DETAIL.NOTIFY_BABY_HABIT_CHANGE, mStatus.enable == 0 ? 2 : 1), new CmdUtil.CallBack() {
                                        @Override
                                        public void run(boolean result) {
                                            LoadingDialog.dismiss();
                                            if (result) {
                                                //提醒状态发送成功
                                                ToastUtil.showToast(mActivity, "习惯养成设置成功");
                                                // Reloading refreshes `mRecord`, `mStatus` and the
                                                // label from the cloud, and dismisses the dialog
                                                // again.
                                                loadData();
                                            } else {
                                                //提醒状态发送失败
                                                ToastUtil.showToast(mActivity, "习惯养成设置失败");
                                            }
                                        }
                                    });


                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.e(TAG, "习惯养成开关 >>> " + throwable);
                                LoadingDialog.dismiss();
                                // A thrown error during the upload or parse undoes the local flip,
                                // just as a failing `errorCode` does.
                                mStatus.enable = mStatus.enable == 0 ? 1 : 0;
                                ToastUtil.showToast(mActivity, "习惯养成设置失败");
                            }
                        });

                break;
        }
    }
}
