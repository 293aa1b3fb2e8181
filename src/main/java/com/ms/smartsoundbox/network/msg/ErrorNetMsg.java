/*
 * Adds nothing to BaseErrorMsg, so only the class tells network failures apart.
 */
package com.ms.smartsoundbox.network.msg;

/**
 * 网络访问错误
 *
 */

public class ErrorNetMsg extends BaseErrorMsg {
    public ErrorNetMsg(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
