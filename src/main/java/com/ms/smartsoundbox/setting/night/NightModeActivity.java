/*
 * Shows and edits the soundbox night-mode schedule, which is stored as a favorite record in the
 * VIP cloud. loadData downloads the record on an IO thread, parses it with Gson, and then sets the
 * switch image and time label on the main thread. mRecord and mNightMode keep the parsed record
 * for later edits. Clicking the switch or confirming a time in the two-column popup changes
 * mNightMode and calls updata, which uploads it and then posts a control command to the device. A
 * successful command runs loadData again, so isOpen and the display change only after that round
 * trip; a failure rolls the enable flag back.
 */
package com.ms.smartsoundbox.setting.night;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.setting.night.data.NightMode;
import com.ms.smartsoundbox.setting.night.data.NightModeResult;
import com.ms.smartsoundbox.setting.night.data.VipNightModeResult;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.ms.smartsoundbox.widget.selectPopup.Select2DataPopup;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NightModeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "NightModeActivity";
    private TextView tv_time;
    private ImageView iv_switch;
    /**
     * Enable state as last loaded from the cloud. Clicks never change it, so during an upload it
     * still holds the value from before the toggle.
     */
    private boolean isOpen;
    /**
     * First record of the last successful download. When it is set, updata copies its content
     * type, product code and other record fields into the upload instead of using defaults.
     */
    private NightModeResult mRecord;
    /**
     * Passback of mRecord, or a schedule created locally when nothing was loaded. Both click paths
     * and updata edit this same object in place.
     */
    private NightMode mNightMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_mode);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.title_night_mode);
        findViewById(R.id.btn_back).setOnClickListener(this);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        iv_switch.setOnClickListener(this);
        findViewById(R.id.layout_time_setting).setOnClickListener(this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Fills the switch and time label asynchronously; until the download answers, both keep
        // whatever the layout gives them.
        loadData();
    }

    public void loadData() {
        Observable.create(new ObservableOnSubscribe<VipNightModeResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipNightModeResult> e) throws Exception {
                // Shared VIP parameters come first; the query then asks for NightMode records of
                // product HISVB, as one page of up to 20 rows starting at row 0.
                HashMap<String, String> publicPara = HiCloudSDKWrapper.setVIPPublic();
                publicPara.put("contentType", "NightMode");
                publicPara.put("productCode", "HISVB");
                publicPara.put("recordVersion", "0");
                publicPara.put("pageSize", "20");
                publicPara.put("startRow", "0");
                // Blocking network call, which is why the observable subscribes on
                // Schedulers.io().
                String result = HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, publicPara);
                Logger.e(TAG, "夜间模式设置: " + result);
                VipNightModeResult nightModeResult;
                try {
                    Gson gson = new Gson();
                    nightModeResult = gson.fromJson(result, VipNightModeResult.class);
                    // Gson returns null for an empty body, so an empty result object is passed on
                    // instead and the subscriber's checks decide what to show.
                    if (nightModeResult == null) nightModeResult = new VipNightModeResult();
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    nightModeResult = new VipNightModeResult();
                }
                e.onNext(nightModeResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipNightModeResult>() {
            @Override
            public void accept(VipNightModeResult result) throws Exception {
                LoadingDialog.dismiss();
                // The activity may have closed while the request ran; its views are then left
                // alone.
                if (isFinishing()) {
                    return;
                }
                // Only the first record is used; any further records in the page are ignored.
                if (result != null && result.resultCode == 0 && result.records != null && !result.records.isEmpty()) {
                    mRecord = result.records.get(0);
                    mNightMode = mRecord.passback;
                    // Any non-zero enable value counts as on.
                    if (mNightMode.enable == 0) {
                        isOpen = false;
                        iv_switch.setImageResource(R.drawable.switch_off);
                    } else {
                        isOpen = true;
                        iv_switch.setImageResource(R.drawable.switch_on);
                    }
                    // A start strictly before the end on the same day gives a plain range;
                    // otherwise the end is labelled as next day. For example, 21:00 to 06:00 has
                    // 21 > 6 and takes the next-day form, and equal times such as 22:00 to 22:00
                    // also land there.
                    if (mNightMode.startHour < mNightMode.endHour ||
                            (mNightMode.startHour == mNightMode.endHour && mNightMode.startMin < mNightMode.endMin)) {
                        tv_time.setText(String.format("%02d:%02d - %02d:%02d", mNightMode.startHour, mNightMode.startMin, mNightMode.endHour, mNightMode.endMin));
                    } else {
                        tv_time.setText(String.format("%02d:%02d - 次日%02d:%02d", mNightMode.startHour, mNightMode.startMin, mNightMode.endHour, mNightMode.endMin));
                    }

                } else {
                    // With no usable record, the switch shows off and the label shows the default
                    // 21:00 to next-day 06:00 window; mRecord and mNightMode are not reset here.
                    isOpen = false;
                    iv_switch.setImageResource(R.drawable.switch_off);
                    tv_time.setText(String.format("%02d:%02d - 次日%02d:%02d", 21, 0, 6, 0));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only logged; the views keep their previous state.
                Logger.e(TAG, "夜间模式设置: " + throwable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_switch:
                // Both click paths guard the same way: a bound soundbox, online status, and not TV
                // companion mode, with each failed check stopping at a dialog or toast.
                if(!isFinishing() && !SmartHomeMgrJhl.getInstance(mcontext).soundboxExist()){
                    HasNoBindSoundboxDialog.show(this);
                    return;
                }
                if (!SmartHomeMgrJhl.getInstance(mcontext).isOnline){
                    ToastUtil.showToast(mcontext,getResources().getString(R.string.offline));
                    return;
                }
                if (SmartHomeMgrJhl.getInstance(mcontext).isTvCompanionModle){
                    ToastUtil.showToast(mcontext, getResources().getString(R.string.tvcompanion_mode));
                    return;
                }
                // The requested enable is the opposite of isOpen, so the upload asks for the
                // toggled state. A missing schedule starts with the 21:00 to 06:00 default times.
                if (mNightMode == null) {
                    mNightMode = new NightMode(isOpen ? 0 : 1, 21, 0, 6, 0);
                } else {
                    mNightMode.enable = isOpen ? 0 : 1;
                }
                // true marks a switch change, which selects the command value and the rollback in
                // updata.
                updata(true, mNightMode);
                break;
            case R.id.layout_time_setting:
                if(!isFinishing() && !SmartHomeMgrJhl.getInstance(mcontext).soundboxExist()){
                    HasNoBindSoundboxDialog.show(this);
                    return;
                }
                if (!SmartHomeMgrJhl.getInstance(mcontext).isOnline){
                    ToastUtil.showToast(mcontext,getResources().getString(R.string.offline));
                    return;
                }
                if (SmartHomeMgrJhl.getInstance(mcontext).isTvCompanionModle){
                    ToastUtil.showToast(mcontext, getResources().getString(R.string.tvcompanion_mode));
                    return;
                }
                // Each list index equals its value (00..23 for hours, 00..59 for minutes), so the
                // indices the popup returns are stored directly as hours and minutes.
                List<String> upData = new ArrayList<>();
                for (int i = 0; i < 24; i++) {
                    upData.add(String.format("%02d", i));
                }
                List<String> downData = new ArrayList<>();
                for (int i = 0; i < 60; i++) {
                    downData.add(String.format("%02d", i));
                }
                // Gives the popup an object to preselect from when nothing was loaded.
                if (mNightMode == null) mNightMode = new NightMode();
                Select2DataPopup.getInstance()
                        .setUpData("开始时间", upData, downData)
                        .setDownData("结束时间", upData, downData)
                        .setUpSelect(mNightMode.startHour, mNightMode.startMin)
                        .setDownSelect(mNightMode.endHour, mNightMode.endMin)
                        .setListener(new Select2DataPopup.Listener() {
                            @Override
                            public void ensure(int upS1, String s1, int downS1, String s2, int upS2, String s3, int downS2, String s4) {
                                // A time edit keeps the current enable state (isOpen), unlike the
                                // switch path, which inverts it.
                                if (mNightMode == null) {
                                    mNightMode = new NightMode(isOpen ? 1 : 0, upS1, downS1, upS2, downS2);
                                } else {
                                    mNightMode.startHour = upS1;
                                    mNightMode.startMin = downS1;
                                    mNightMode.endHour = upS2;
                                    mNightMode.endMin = downS2;
                                }
                                updata(false, mNightMode);
                            }
                        }).setCanCycle(false).show(this);
                break;
        }
    }

    /**
     * Uploads nightMode as the night-mode favorite and, if that succeeds, posts a notify command
     * to the device. is开关 is true for a switch toggle and false for a time change.
     */
    private void updata(boolean is开关, NightMode nightMode) {
        LoadingDialog.show(this);
        Observable.create(new ObservableOnSubscribe<VipNightModeResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipNightModeResult> e) throws Exception {
                RecordBody recordBody;
                // Without a loaded record, the fixed content type and product code are used with
                // placeholder "0" fields. Otherwise the loaded record's fields are carried over
                // and only the passback differs.
                if (mRecord == null)
                    recordBody = new RecordBody()
                            .setContentType("NightMode")
                            .setDetail_url("0")
                            .setPassback(nightMode)
                            .setProductCode("HISVB")
                            .setProgram_id("0")
                            .setProvider("0")
                            .setWxpushsrc("0");
                else
                    recordBody = new RecordBody()
                            .setContentType(mRecord.contentType)
                            .setDetail_url(mRecord.detail_url)
                            .setPassback(nightMode)
                            .setProductCode(mRecord.productCode)
                            .setProgram_id(mRecord.program_id)
                            .setProvider(mRecord.provider)
                            .setWxpushsrc(Integer.toString(mRecord.wxpushsrc));
                // setVIPPublic wraps the record body into the request string that favoriteUpload
                // sends.
                String s = HiCloudSDKWrapper.setVIPPublic(recordBody);
                String result = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, s);
                Logger.d(TAG, "夜间模式设置 >>> " + result);
                VipNightModeResult nightModeResult;
                try {
                    Gson gson = new Gson();
                    // Gson may return null here; the subscriber's null check then treats it as a
                    // failure.
                    nightModeResult = gson.fromJson(result, VipNightModeResult.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    nightModeResult = new VipNightModeResult();
                }
                e.onNext(nightModeResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipNightModeResult>() {
            @Override
            public void accept(VipNightModeResult result) throws Exception {
                // Upload success is judged by errorCode, while loadData checks resultCode.
                if (result != null && result.errorCode == 0) {
                    CmdUtil.init(mcontext).postCmd(new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE,
                            CtrCmd.CONTENT_DETAIL.NOTIFY_LIGHT_MODE_CHANGE, is开关 ? isOpen ? 2 : 1 : 3), new CmdUtil.CallBack() {
                        @Override
                        public void run(boolean isSuccess) {
                            // The loading dialog stays up until the device command reports back.
                            LoadingDialog.dismiss();
                            if (isSuccess) {
                                ToastUtil.showToast(mcontext, "夜间模式设置成功");
                                // The reload refreshes isOpen, mRecord, mNightMode and both labels
                                // from the server.
                                loadData();
                            } else ToastUtil.showToast(mcontext, "夜间模式设置失败");
                        }
                    });


                } else {
                    // Undoes the in-place toggle so mNightMode.enable matches isOpen again; edited
                    // times are not rolled back.
                    if (is开关) nightMode.enable = isOpen ? 1 : 0;
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(mcontext, "夜间模式设置失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "夜间模式设置 >>> " + throwable);
                // Same rollback as for a rejected upload, so a network error also leaves enable
                // matching isOpen.
                if (is开关) nightMode.enable = isOpen ? 1 : 0;
                LoadingDialog.dismiss();
                ToastUtil.showToast(mcontext, "夜间模式设置失败");
            }
        });
    }
}
