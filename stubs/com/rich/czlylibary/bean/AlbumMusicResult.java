// Stand-in for com.rich.czlylibary.bean.AlbumMusicResult (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

import java.util.List;

public class AlbumMusicResult extends Result {
    private List<MusicInfo> musicInfoList;
    private int counter;

    public AlbumMusicResult(List<MusicInfo> musicInfoList, int counter) {
        this.musicInfoList = musicInfoList;
        this.counter = counter;
    }

    public List<MusicInfo> getMusicInfoList() {
        return musicInfoList;
    }

    /** Number of tracks in the whole album. */
    public int getResCounter() {
        return counter;
    }
}
