/*
 * Lets the user view and toggle child mode for the bound sound box. loadData reads the
 * AIBoxChildMode record from the VIP cloud favorites on an IO thread, then sets isOpen and the
 * switch image from the first record. A tap on the switch passes bound, online and TV-companion
 * checks and then calls updata. updata uploads the flipped flag, posts a change command to the box
 * and reloads once the box confirms. mRecord carries the loaded record's fields into the next
 * upload, and a child-mode change push also triggers loadData.
 */
package com.ms.smartsoundbox.setting.childMode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevik.hiphone.webappbase.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.setting.night.data.NightMode;
import com.ms.smartsoundbox.setting.night.data.NightModeResult;
import com.ms.smartsoundbox.setting.night.data.VipNightModeResult;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 儿童模式设置
 */

public class ChildModeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "NightModeActivity";
    private ImageView iv_switch;
    /**
     * Last state read by loadData; onClick flips it to choose the value to upload, and updata uses
     * it to choose the command value.
     */
    private boolean isOpen;
    /**
     * First cloud record, or null until a record has loaded. When set, updata copies its fields
     * into the upload instead of using the defaults.
     */
    private NightModeResult mRecord;
    private NightMode mNightMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_mode);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        TextView mTitle = findViewById(R.id.tv_title);
        mTitle.setText(R.string.title_child_mode_setting);
        findViewById(R.id.btn_back).setOnClickListener(this);

        iv_switch = findViewById(R.id.iv_switch);
        iv_switch.setOnClickListener(this);

        loadData();
    }

    public void loadData() {
        Observable.create(new ObservableOnSubscribe<VipNightModeResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipNightModeResult> emitter) throws Exception {
                // The blocking cloud call runs on an IO thread. It asks for up to 20 records of
                // this content type starting at row 0, and only the first record is used.
                String content = "AIBoxChildMode";
                HashMap<String, String> mHashMap = HiCloudSDKWrapper.setVIPPublic();
                mHashMap.put("contentType", content);
                mHashMap.put("productCode", "HISVB");
                mHashMap.put("recordVersion", "0");
                mHashMap.put("pageSize", "20"); // 一次取20条
                mHashMap.put("startRow", "0"); // 从第一条开始取

                String json = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, mHashMap);
                Logger.e(TAG, "儿童模式设置: " + json);

                VipNightModeResult vipNightModeResult;
                // A parse failure or an empty reply becomes an empty result.
                try {
                    vipNightModeResult = new Gson().fromJson(json, VipNightModeResult.class);
                    if (vipNightModeResult == null) vipNightModeResult = new VipNightModeResult();
                } catch (JsonSyntaxException e) {
                    vipNightModeResult = new VipNightModeResult();
                    e.printStackTrace();
                }
                emitter.onNext(vipNightModeResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipNightModeResult>() {
                    @Override
                    public void accept(VipNightModeResult vipNightModeResult) throws Exception {
                        // Also closes the dialog that updata left open, since a confirmed update
                        // ends by calling loadData; onCreate itself shows none.
                        LoadingDialog.dismiss();
                        // The reply can arrive after finish(), so the switch is not touched while
                        // the activity is closing.
                        if (!isFinishing()) {
                            // A nonzero resultCode or an empty record list shows the switch as
                            // off. Only a first record whose passback enable is nonzero shows it
                            // as on.
                            if (vipNightModeResult != null && vipNightModeResult.resultCode == 0) {

                                if (vipNightModeResult.records == null || vipNightModeResult.records.isEmpty()) {
                                    isOpen = false;
                                    iv_switch.setImageResource(R.drawable.switch_off);
                                } else {
                                    mRecord = vipNightModeResult.records.get(0);
                                    mNightMode = mRecord.passback;
                                    if (mNightMode.enable == 0) {
                                        isOpen = false;
                                        iv_switch.setImageResource(R.drawable.switch_off);
                                    } else {
                                        isOpen = true;
                                        iv_switch.setImageResource(R.drawable.switch_on);
                                    }
                                }
                            } else {
                                isOpen = false;
                                iv_switch.setImageResource(R.drawable.switch_off);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure, isOpen and the switch image stay as they were.
                        Logger.e(TAG, "儿童模式设置: " + throwable);
                        LoadingDialog.dismiss();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage pushMessage) {
        BaseContentMessage contentMsg = pushMessage.getContentMessage();
        if (contentMsg instanceof DevStatusMsg) {
            // Any nonzero value for the child-mode change field rereads the state from the cloud.
            int update = ((DevStatusMsg) contentMsg).getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_CHILD_MODE_CHANGE);
            if (update != 0) {
                loadData();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_switch:
                // The checks run in this order, and the first one that fails ends the tap. A
                // missing bound box shows a dialog, while offline or TV-companion mode shows a
                // toast. While finishing, the bound-box check is skipped and the later checks
                // still apply.
                if (!isFinishing() && !SmartHomeMgrJhl.getInstance(mcontext).soundboxExist()) {
                    HasNoBindSoundboxDialog.show(this);
                    return;
                }
                if (!SmartHomeMgrJhl.getInstance(mcontext).isOnline) {
                    ToastUtil.showToast(mcontext, getResources().getString(R.string.offline));
                    return;
                }
                if (SmartHomeMgrJhl.getInstance(mcontext).isTvCompanionModle) {
                    ToastUtil.showToast(mcontext, getResources().getString(R.string.tvcompanion_mode));
                    return;
                }
                // Uploads the opposite of the current state: isOpen true sends enable 0, and false
                // sends 1.
                updata(new ChildMode(isOpen ? 0 : 1));
                break;
        }

    }

    private void updata(final ChildMode childMode) {
        LoadingDialog.show(this);
        Observable.create(new ObservableOnSubscribe<VipNightModeResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipNightModeResult> emitter) throws Exception {

                // With no loaded record, the body uses this content type and product code and "0"
                // for the other fields. With one, it reuses mRecord's fields, so only the passback
                // changes and wxpushsrc is turned from int to string.
                String content = HiCloudSDKWrapper.setVIPPublic(mRecord == null ? new RecordBody()
                        .setContentType("AIBoxChildMode")
                        .setDetail_url("0")
                        .setPassback(childMode)
                        .setProductCode("HISVB")
                        .setProgram_id("0")
                        .setProvider("0")
                        .setWxpushsrc("0") :
                        new RecordBody().setContentType(mRecord.contentType)
                                .setDetail_url(mRecord.detail_url)
                                .setPassback(childMode)
                                .setProductCode(mRecord.productCode)
                                .setProgram_id(mRecord.program_id)
                                .setProvider(mRecord.provider)
                                .setWxpushsrc(Integer.toString(mRecord.wxpushsrc)));

                String json = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, content);

                Logger.d(TAG, "儿童模式设置 >>> " + json);
                VipNightModeResult vipNightModeResult;
                try {
                    // A malformed reply becomes an empty result here instead of reaching the error
                    // consumer.
                    vipNightModeResult = new Gson().fromJson(json, VipNightModeResult.class);
                } catch (JsonSyntaxException e) {
                    vipNightModeResult = new VipNightModeResult();
                    e.printStackTrace();
                }
                emitter.onNext(vipNightModeResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipNightModeResult>() {
                    @Override
                    public void accept(VipNightModeResult vipNightModeResult) throws Exception {
                        // Success is judged by errorCode here, while loadData checks resultCode.
                        if (vipNightModeResult != null && vipNightModeResult.errorCode == 0) {
                            // isOpen has not changed yet, so it still holds the state before the
                            // tap: with isOpen true, the upload sent enable 0 and the command
                            // value is 2.
                            final CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE, CtrCmd.CONTENT_DETAIL.NOTIFY_CHILD_MODE_CHANGE, isOpen ? 2 : 1); // 1 打开儿童模式 2关闭儿童模式
                            CmdUtil.init(mcontext).postCmd(cmd, new CmdUtil.CallBack() {
                                @Override
                                public void run(boolean isSuccess) {
                                    // The loading dialog stays up until the box answers. On
                                    // success, loadData rereads the cloud record so that isOpen
                                    // and the switch follow the stored value.
                                    LoadingDialog.dismiss();
                                    if (isSuccess) {
                                        ToastUtil.showToast(mcontext, "儿童模式设置成功");
                                        loadData();
                                    } else {
                                        ToastUtil.showToast(mcontext, "儿童模式设置失败");
                                    }
                                }
                            });
                        } else {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(mcontext, "儿童模式设置失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions thrown while building or sending the upload end here and are
                        // reported as a failed setting.
                        Logger.e(TAG, "儿童模式设置 >>> " + throwable);
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(mcontext, "儿童模式设置失败");
                    }
                });
    }

}
