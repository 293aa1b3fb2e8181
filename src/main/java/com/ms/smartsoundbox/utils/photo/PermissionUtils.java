/*
 * Checks and requests Android runtime permissions for whichever Activity was last passed to
 * getInstance. That Activity is held in a static field shared by every caller. Both
 * checkPermission variants return true when everything is already granted; otherwise they start a
 * system request with the caller's request code and return false. The answer arrives later in the
 * Activity's permission callback, whose arrays go to onPermissionResult. That method reports
 * whether all were granted, and for a denial the system will no longer prompt for, it shows a
 * single dialog that leads to the app's settings page.
 */
package com.ms.smartsoundbox.utils.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.tvcompanion.TvCompanionActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static PermissionUtils instance;

    /**
     * Each getInstance call replaces this, so an instance obtained earlier acts on the most recent
     * Activity.
     */
    private static Activity mActivity;

    private PermissionUtils() {
    }

    public static PermissionUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        mActivity = activity;
        return instance;
    }

    public boolean checkPermission(int requestCode, String[] permission) {
        List<String> permissionList = new ArrayList<>();
        if (permission == null) {
            // A null array counts as granted; an empty array also returns true, since nothing is
            // collected below.
            return true;
        }

        for (String s : permission) {
            if (ActivityCompat.checkSelfPermission(mActivity, s) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(s);
            }
        }

        if (permissionList.isEmpty()) {
            return true;
        }

        // Only the missing permissions are requested; e.g. with camera granted and storage denied,
        // only storage is asked for.
        ActivityCompat.requestPermissions(mActivity, permissionList.toArray(new String[permissionList.size()]), requestCode);

        return false;
    }

    public boolean checkPermission(int requestCode, String permission) {
        if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
            return false;
        } else {
            return true;
        }
    }


    public boolean onPermissionResult( String[] permissions, int[] grantResults) {
        boolean granted = true;
        boolean isDisplay = true;

        // grantResults is read at the same index as permissions, so the two arrays must line up.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                //用户选择了"不再提示"选项后的检查，  返回false 说明当前应用未被授权，被禁止了，显示dialog，引导用户到设置中去设置
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission) && isDisplay) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle("功能权限不可用")
                            .setMessage("请在-应用设置-权限-中，允许使用相应权限")
                            .setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                                    // Request code 123 marks the return from the settings screen;
                                    // nothing here reads that result.
                                    mActivity.startActivityForResult(intent, 123);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling closes the Activity unless it is a
                                    // TvCompanionActivity or SkillCustomActivity, which stay open.
                                    if(!((mActivity instanceof TvCompanionActivity) || (mActivity instanceof SkillCustomActivity))){
                                        mActivity.finish();
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();
                    // Later denied permissions in this call get no second dialog.
                    isDisplay = false;

                    // Any denial makes the result false, whether or not a dialog was shown.
                    granted = false;
                } else {
                    granted = false;
                }
            }
        }
        return granted;
    }
}
