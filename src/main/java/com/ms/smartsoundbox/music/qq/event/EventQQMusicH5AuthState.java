/*
 * Event carrying one boolean result set by its constructor.
 */
package com.ms.smartsoundbox.music.qq.event;

public class EventQQMusicH5AuthState {
    public boolean result;

    public EventQQMusicH5AuthState(boolean result){
        this.result = result;
    }
}
