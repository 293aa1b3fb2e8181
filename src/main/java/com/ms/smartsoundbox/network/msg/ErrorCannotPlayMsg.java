/*
 * Holds only an error code, with no message, and does not extend BaseErrorMsg.
 */
package com.ms.smartsoundbox.network.msg;

/**
 * 无法播放，返回错误
 *
 */

public class ErrorCannotPlayMsg {



    public int errorCode = -1;

    public ErrorCannotPlayMsg(int errorCode) {
        this.errorCode = errorCode;
    }
}
