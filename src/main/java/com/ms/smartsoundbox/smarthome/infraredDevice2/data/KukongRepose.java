/*
 * Holds a remote controller string, a device id and a numeric remote id. Every setter returns
 * this, so an instance can be filled in one chain such as new
 * KukongRepose().setDeviceId(id).setRemoteId(n). remoteId reads 0 until it is set.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.data;

public class KukongRepose {

    private String remoteController;
    private String deviceId;
    private int remoteId;

    public String getRemoteController() {
        return remoteController;
    }

    public KukongRepose setRemoteController(String remoteController) {
        this.remoteController = remoteController;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public KukongRepose setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public KukongRepose setRemoteId(int remoteId) {
        this.remoteId = remoteId;
        return this;
    }
}
