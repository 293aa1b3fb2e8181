package com.ms.smartsoundbox.cloud.pushmessage;

/**
 * Posted by MessagePushThread when the push stream fails; RemoteService restarts the push thread.
 */
public class EventBusMessagePushException {
    private final String message;

    public EventBusMessagePushException(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "EventBusMessagePushException{" + message + "}";
    }
}
