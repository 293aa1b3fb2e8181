/*
 * Holds a mutable set of three plain strings linking a device id to a channel list id and the
 * channel info text, with no checks on any of them. The constructor sets all three, and each field
 * has its own getter and setter for later changes.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.data;

public class Channel {
    private String deviceId;
    private String channelListId;
    private String channelInfo;

    public Channel(String deviceId, String channelListId, String channelInfo) {
        this.deviceId = deviceId;
        this.channelListId = channelListId;
        this.channelInfo = channelInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelListId() {
        return channelListId;
    }

    public void setChannelListId(String channelListId) {
        this.channelListId = channelListId;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }
}
