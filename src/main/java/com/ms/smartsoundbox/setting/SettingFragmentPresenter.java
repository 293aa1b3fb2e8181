/*
 * Two background loads fill the settings screen: loadData reads the signed-in customer from
 * SignonManager, and loadBoxInfo reads the speaker's name, online state and last status message
 * from SmartHomeMgrJhl. Each runs its reads on the ThreadPoolFactory pool, then posts the results
 * through a main-looper Handler, so every view call happens on the main thread. The constructor
 * registers the presenter with its view, and refreshData simply repeats loadData.
 */
package com.ms.smartsoundbox.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;

/**
 * Loads the signed-in customer and the bound speaker's name and status off the main thread and
 * hands them to the settings screen on the main thread.
 */
public class SettingFragmentPresenter implements SettingFragmentContract.Presenter {

    private final SettingFragmentContract.View mView;
    /**
     * Bound to the main looper, so view updates posted here run on the UI thread whichever pool
     * thread posts them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SettingFragmentPresenter(SettingFragmentContract.View view) {
        mView = view;
        // The view gets this presenter during construction, so it can call loadData or loadBoxInfo
        // right after.
        mView.setPresenter(this);
    }

    @Override
    public void loadData() {
        // Shown on the caller's thread; the matching hideLoading runs only once the customer info
        // has been read and posted back.
        mView.showLoading();
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final CustomerInfo info = SignonManager.getInstance().getCustomInfo();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.hideLoading();
                        mView.showData(info);
                    }
                });
            }
        });
    }

    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    public void loadBoxInfo(Context context) {
        final SmartHomeMgrJhl mgr = SmartHomeMgrJhl.getInstance(context);
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final String name = mgr.getSoundBoxName();
                // Only Boolean.TRUE counts as online, so a null answer reads as offline.
                final boolean online = Boolean.TRUE.equals(mgr.isSoundBoxOnline());
                mgr.getSoundboxStatus();
                final DevStatusMsg msg = mgr.getStatusLast();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.showBoxName(name);
                        mView.showWifiStatus(online);
                        // With no status message both switches show off; a status value of 1 means
                        // on and any other value means off.
                        mView.showBluetoothStatus(msg != null && msg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.bluetooth_mode) == 1);
                        mView.showTvCompaionStatus(msg != null && msg.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE) == 1);
                    }
                });
            }
        });
    }
}
