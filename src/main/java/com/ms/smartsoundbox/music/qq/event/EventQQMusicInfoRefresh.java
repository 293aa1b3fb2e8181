/*
 * Event carrying one music id string, set by its constructor.
 */
package com.ms.smartsoundbox.music.qq.event;

public class EventQQMusicInfoRefresh {
    public String musicId = null;

    public EventQQMusicInfoRefresh(String musicId){
        this.musicId = musicId;
    }
}
