package com.zalmevik.ms.fly2tv.widget;

import com.zalmevik.ms.fly2tv.account.SignonManager;

/*
 * H5页面中需要调用的接口
 */
public class H5Interface {
    private static String TAG = "H5Interface";
    public static String getCustomName() {
        if(SignonManager.getInstance().getCustomInfo()!=null)
            return SignonManager.getInstance().getCustomInfo().getName();
        else return "";
    }
}
