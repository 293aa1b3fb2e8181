/*
 * Carries an update event: the old and new version numbers and the new name, all set by the
 * constructor.
 */
package com.ms.smartsoundbox.cloud.data.content;

public class SoundBoxDidUpdateMsg {
    private String TAG = SoundBoxDidUpdateMsg.class.getSimpleName();

    public int oldVersion;
    public int newVersion;
    public String newName;

    public SoundBoxDidUpdateMsg(int oldVersion, int newVersion, String newName) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.newName = newName;
    }
}
