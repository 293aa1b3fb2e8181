/*
 * Requests, in one batch, whichever of the given runtime permissions the activity does not yet
 * hold.
 */
package com.ms.smartsoundbox.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Returns true only when a permission request was started. It returns false below API 23, when
     * every permission is already granted, or when an exception is caught. The user's answer
     * arrives later through the activity's onRequestPermissionsResult, with request code 16.
     */
    public static boolean requestPermissions(Activity context, String[] permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                for (String permission :
                        permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permission);

                    }
                }
                if (!permissionList.isEmpty()) {
                    String[] permissionArray = new String[permissionList.size()];
                    permissionList.toArray(permissionArray);
                    ActivityCompat.requestPermissions(context, permissionArray, 16);
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
