/*
 * Checks whether the sound box is online and emits one Boolean before completing. With delay set,
 * it first sleeps 2 s and then checks the network, and an unavailable network shows a toast on the
 * UI thread instead of querying the box. checkOnlineStatus in the activity runs this on an io
 * scheduler, so the blocking sleep and cloud queries stay off the main thread.
 */
package com.ms.smartsoundbox.soudboxsetup;

import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class CheckOnlineStatusSubscriber implements ObservableOnSubscribe<Boolean> {


    final SetupSoundboxActivity activity;
    /**
     * Holds the constructor's isNotify value; true adds the 2 s wait and the network check before
     * the online query.
     */
    final boolean delay;

    CheckOnlineStatusSubscriber(SetupSoundboxActivity activity, boolean isNotify) {
        this.activity = activity;
        this.delay = isNotify;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> observableEmitter) {
        // Stays false when the network is unavailable or the sleep is interrupted, so both cases
        // are reported as offline.
        boolean ret = false;
        Logger.i(SetupSoundboxActivity.TAG, "checkOnlineStatus >>> ");
        if (delay) {
            try {
                Thread.sleep(2000);
                if (!SmartHomeMgrJhl.getInstance(activity.getApplicationContext()).isNetAvaliable()) {
                    activity.runOnUiThread(() -> ToastUtil.showToast(activity.getApplicationContext(), "当前网络不可用"));
                } else {
                    ret = SmartHomeMgrJhl.getInstance(activity.getApplicationContext()).isSoundBoxOnline();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            ret = SmartHomeMgrJhl.getInstance(activity.getApplicationContext()).isSoundBoxOnline();
        }
        Logger.i(SetupSoundboxActivity.TAG, " online status: " + ret);
        observableEmitter.onNext(ret);
        observableEmitter.onComplete();
    }
}
