/*
 * Shows one shared rename dialog when a device being added has a name that is already taken. A
 * static Dialog.Builder4 is built only when none is held. While it is held, show() only updates
 * mOriginalName. The text watcher and the save button both enforce a 20-character limit. Save
 * refuses the unchanged original name and names that AiotMgr reports as existing, and otherwise
 * passes the new name to the callback. The shared reference is cleared on cancel, on successful
 * save, or when the Activity that showed it is destroyed.
 */
package com.ms.smartsoundbox.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotCallback;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;

/**
 * @Description :添加设备时,设备重名
 */
public class RenameSoundBoxDialog {

    /**
     * Non-null while a dialog is held; show() then builds nothing new.
     */
    private static Dialog.Builder4 mRenameDialog;
    /**
     * Static, so the save handler compares against the name from the latest show() call, not the
     * one at creation.
     */
    private static String mOriginalName = "";

    public static void show(String originalName, final Activity context, final AiotCallback callback) {
        mOriginalName = originalName;
        if (mRenameDialog == null) {
            mRenameDialog = new Dialog.Builder4(context);
            // The message is formatted only when the dialog is built, so later calls while it is
            // held keep the first name.
            mRenameDialog.setGrayText(String.format("已添加的设备中已有名为%s的设备，需要对 设备重命名才能添加成功", originalName));
            mRenameDialog.addInputTextWater(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Live check: at 21 or more characters the alert is shown and the action
                    // button is disabled; at 20 or fewer both are reset.
                    if (s != null && s.length() > 20) { // 名称长度限制为20
                        mRenameDialog.showAlert();
                        mRenameDialog.setActionBtnEnable(false);
                    } else {
                        mRenameDialog.hideAlert();
                        mRenameDialog.setActionBtnEnable(true);
                    }
                }
            });
            mRenameDialog.setBlackText("设备重命名")
                    .setButtonLeft("取消", new Dialog.ClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the shared reference so the next show() builds a fresh
                            // dialog.
                            mRenameDialog = null;
                        }
                    })
                    .setButtonRight("保存", new Dialog.ClickListener() {
                        @Override
                        public void onClick(View v) {
                            String s = mRenameDialog.getInputTxt();
                            // Rechecked on save because the button state from the watcher is not
                            // the only guard here.
                            if (s != null && s.length() > 20) {// 名称长度限制为20
                                mRenameDialog.showAlert();
                                return;
                            } else if (mOriginalName != null && mOriginalName.equals(s)) { //等于原名
                                mRenameDialog.hideAlert();
                                return;
                            } else if (AiotMgr.getInstance(context).isNameExist(s)) {
                                ToastUtil.showToast(context, context.getResources().getString(R.string.tv_name_already_have));
                                return;
                            }
                            // The callback gets the new name before the dialog is dismissed and
                            // released.
                            if (callback != null) callback.onSuccess(s);
                            mRenameDialog.dismiss();
                            mRenameDialog = null;
                        }
                    }, false).setCancelbal(false).setCanceledOnTouchOutside(false).setSize(840, 0);
            mRenameDialog.show();
            // Captured so the destroy callback clears the field only if it still holds this dialog
            // and not a newer one.
            final Dialog.Builder4 shown = mRenameDialog;
            context.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Application-level callbacks fire for every Activity, so events from other
                    // screens are ignored.
                    if (activity != context) return;
                    // The owning Activity is gone, so the next show() builds a fresh dialog.
                    if (mRenameDialog == shown) mRenameDialog = null;
                    // Unregisters itself so the callback and its captured Activity are not kept
                    // after the Activity is destroyed.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            });
        }
    }
}
