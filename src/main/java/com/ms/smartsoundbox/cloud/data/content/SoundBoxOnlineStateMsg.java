/*
 * Carries one online or offline flag for the sound box, set at construction.
 */
package com.ms.smartsoundbox.cloud.data.content;

public class SoundBoxOnlineStateMsg {

    private String TAG = SoundBoxOnlineStateMsg.class.getSimpleName();
    public boolean isOnline;
    public SoundBoxOnlineStateMsg(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
