/*
 * Receives each IOTContentUtilJhl result or failure, tagged with its action.
 */
package com.ms.smartsoundbox.smarthome.aiot;

public interface IOTDataCallBack<DATA> {
    void didReceivedData(IOTContentUtilJhl.IOT_ACTION_NAME function_name, DATA data);

    void didReceivedErr(IOTContentUtilJhl.IOT_ACTION_NAME function_name);
}
