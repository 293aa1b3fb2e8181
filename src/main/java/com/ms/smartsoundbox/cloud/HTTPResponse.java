package com.ms.smartsoundbox.cloud;

import com.ms.smartsoundbox.smarthome.infraredDevice2.data.DeviceResult;

/**
 * Reply of the /ir/addDevice and /ir/uploadRemote calls: response{resultCode,desc,wifiId,deviceId}.
 */
public class HTTPResponse extends DeviceResult {

    public Response getResponse() {
        return response;
    }
}
