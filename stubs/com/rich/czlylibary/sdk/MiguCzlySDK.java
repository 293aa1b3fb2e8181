// Stand-in for com.rich.czlylibary.sdk.MiguCzlySDK (Migu music SDK set-up): keeps the device and user settings.
package com.rich.czlylibary.sdk;

import android.app.Application;

public class MiguCzlySDK {
    private static final MiguCzlySDK INSTANCE = new MiguCzlySDK();
    private Application application;
    private String smartDeviceId;
    private String uid;
    private String key;
    private String phoneNum;

    public static MiguCzlySDK getInstance() {
        return INSTANCE;
    }

    public MiguCzlySDK init(Application application) {
        this.application = application;
        return this;
    }

    public MiguCzlySDK setSmartDeviceId(String smartDeviceId) {
        this.smartDeviceId = smartDeviceId;
        return this;
    }

    public MiguCzlySDK setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public MiguCzlySDK setKey(String key) {
        this.key = key;
        return this;
    }

    public MiguCzlySDK setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        return this;
    }
}
