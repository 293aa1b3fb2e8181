/*
 * Shows the smart-appliance entry screen. When SmartBoxApplication.AIOT_2_2_AVAL is set, it also
 * lets the user bind, sync or unbind the platform account through SmartHomeMgrJhk. Each platform
 * action runs a blocking SmartHomeMgrJhk call on an RxJava io thread and handles its Boolean
 * result on the main thread with a toast. A successful bind or unbind calls getGrantStatus again,
 * which switches between the mAreadyBind and mNeedBind panels to match the current authorisation.
 * Without the flag, an older layout offers only a jump to the HXJ app.
 */
package com.ms.smartsoundbox.smarthome;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ApplianceSmartCtrollActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Two panels of the new layout: once getGrantStatus returns, one is shown and the other is
     * GONE, and both stay INVISIBLE until then. They are looked up only in the AIOT_2_2_AVAL
     * branch, so they stay null with the older layout.
     */
    private View mAreadyBind,mNeedBind;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag picks the layout and so which buttons exist. onClick handles ids from both
        // layouts, but only the buttons found in the chosen branch get a listener.
        if(SmartBoxApplication.AIOT_2_2_AVAL){
            setContentView(R.layout.activity_appliance_smart_control_new);
            findViewById(R.id.btn_platform_action_bind).setOnClickListener(this);
            findViewById(R.id.btn_sync_action).setOnClickListener(this);
            findViewById(R.id.btn_unbind_action).setOnClickListener(this);
            findViewById(R.id.btn_tohjx_action).setOnClickListener(this);
            mAreadyBind = findViewById(R.id.platform_action_alreadybind);
            // Both panels start INVISIBLE, still taking space, so neither bind state is shown
            // before the status query completes.
            mAreadyBind.setVisibility(View.INVISIBLE);
            mNeedBind = findViewById( R.id.platform_action_needbind);
            mNeedBind.setVisibility(View.INVISIBLE);
            // Queries the current authorisation in the background, and the panels are updated when
            // the result arrives on the main thread.
            getGrantStatus();
        }else{
            setContentView(R.layout.activity_appliance_smart_control);
            findViewById(R.id.add_smart_appliance).setOnClickListener(this);
        }
        // Dark status bar icons are used because the status bar colour set next is white. The
        // title and back button exist in both layouts, so they are wired outside the branch.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        TextView tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setText("添加智能设备");
        findViewById(R.id.btn_back).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // The older layout and the new layout each have their own button that opens the HXJ
            // app through HXJUtils.
            case R.id.add_smart_appliance:
                new HXJUtils(this).gotoHXJApp();
                break;
            case R.id.btn_tohjx_action:
                new HXJUtils(this).gotoHXJApp();
                break;
            case R.id.btn_platform_action_bind:
                startAuth();
                break;
            case R.id.btn_sync_action:
                syncDevice();
                break;
            case R.id.btn_unbind_action:
                cancelAuth();
                break;
        }
    }

    /**
     * Calls authJHL off the main thread, then on true shows a success toast and refreshes the bind
     * panels, otherwise shows a retry toast. The subscription has no error consumer, so an
     * exception thrown by authJHL is routed to RxJava's global error handler rather than to a
     * toast.
     */
    private void startAuth() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                Boolean ret = SmartHomeMgrJhk.getInstance(mcontext).authJHL();
                emitter.onNext(ret);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ret) throws Exception {
                if (ret){
                    ToastUtil.showToast(getApplicationContext(), "授权成功");
                    // Re-reading the status after success lets the panels follow the new
                    // authorisation without reopening the screen.
                    getGrantStatus();
                }
                else
                    ToastUtil.showToast(getApplicationContext(), "授权失败，请稍后重试");
            }
        });

    }

    /**
     * Asks for confirmation in a Dialog.Builder2 dialog first. cancelGrantJHL runs only from the
     * right-hand button's listener, and the left button is given no listener of its own.
     */
    private void cancelAuth() {

        new Dialog.Builder2(this).setBlackText(
                "解除绑定后，将无法控制慧享家设备，是否确认解除绑定？").setButtonRight("解除绑定", new Dialog.ClickListener() {

            @Override
            public void onClick(View v) {
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        Boolean ret = SmartHomeMgrJhk.getInstance(mcontext).cancelGrantJHL();
                        emitter.onNext(ret);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ret) throws Exception {
                        if (ret){
                            ToastUtil.showToast(getApplicationContext(), "取消授权成功");
                            // Refreshes the panels from a fresh status query instead of assuming
                            // the new state.
                            getGrantStatus();
                        }
                        else
                            ToastUtil.showToast(getApplicationContext(), "取消授权失败，请稍后重试");
                    }
                });

            }
        }).setButtonLeft("取消", null).setCancelbal(false).setCanceledOnTouchOutside(false)
                .setSize(840, 0).show();

    }

    /**
     * Sync issues the same authJHL call as startAuth and only reports the outcome with a toast. It
     * does not refresh the bind panels.
     */
    private void syncDevice() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                Boolean ret = SmartHomeMgrJhk.getInstance(mcontext).authJHL();
                emitter.onNext(ret);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ret) throws Exception {
                if (ret)
                    ToastUtil.showToast(getApplicationContext(), "设备同步成功");
                else
                    ToastUtil.showToast(getApplicationContext(), "设备同步失败，请稍后重试");
            }
        });

    }

    /**
     * Reads getAuthStatusJHL off the main thread. True shows mAreadyBind and hides mNeedBind with
     * GONE, and false does the reverse. Both fields are set only in the AIOT_2_2_AVAL branch of
     * onCreate, which is the only place this is called from at startup.
     */
    private void getGrantStatus() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                Boolean ret = SmartHomeMgrJhk.getInstance(mcontext).getAuthStatusJHL();
                emitter.onNext(ret);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ret) throws Exception {
                if (ret){
                    mAreadyBind.setVisibility(View.VISIBLE);
                    mNeedBind.setVisibility(View.GONE);
                }
                else{
                    mAreadyBind.setVisibility(View.GONE);
                    mNeedBind.setVisibility(View.VISIBLE);
                }
            }
        });

    }

}
