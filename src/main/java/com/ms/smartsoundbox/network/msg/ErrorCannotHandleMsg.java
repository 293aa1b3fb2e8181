/*
 * Adds nothing to BaseErrorMsg, so only the class marks this error kind.
 */
package com.ms.smartsoundbox.network.msg;

/**
 * 语音没法回答，返回错误
 *
 */

public class ErrorCannotHandleMsg extends BaseErrorMsg {
    public ErrorCannotHandleMsg(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
