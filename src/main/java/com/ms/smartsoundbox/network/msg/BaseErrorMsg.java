/*
 * Carries a numeric error code and a message as public fields for subclasses.
 */
package com.ms.smartsoundbox.network.msg;

/**
 * 错误信息封装
 *
 */

public class BaseErrorMsg {

    public BaseErrorMsg(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int errorCode;
    public String msg;
}
