/*
 * Pairs a status Tag with a message string. Both the constructor and setMsg assign tag and message
 * together, so one is never replaced without the other.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.data;

public class EventMsg {

    public enum Tag {
        ERROR,
        TIMEOUT,
        SUCCESS,
        SendSUCCESS,
        SendFAILED,
        NoRouteToHost,
        ConnectException,
    }

    private String msg;
    private Tag error;

    public EventMsg(Tag error, String msg) {
        this.msg = msg;
        this.error = error;
    }

    public void setMsg(Tag error, String msg) {
        this.msg = msg;
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public Tag getError() {
        return error;
    }
}
