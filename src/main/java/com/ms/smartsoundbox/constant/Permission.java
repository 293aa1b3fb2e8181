package com.ms.smartsoundbox.constant;

/**
 * 权限相关
 */

public class Permission {
    //获取设备信息权限 返回码
    public static final int REQUEST_CODE_READ_PHONE_STATE = 0;
}
