// Stand-in for com.rich.czlylibary.bean.SearchMusic (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

import java.util.ArrayList;

public class SearchMusic extends Result {
    private ArrayList<MusicInfo> musicInfos;
    private int count;

    public SearchMusic(ArrayList<MusicInfo> musicInfos, int count) {
        this.musicInfos = musicInfos;
        this.count = count;
    }

    public ArrayList<MusicInfo> getMusicInfos() {
        return musicInfos;
    }

    /** Number of matches over all pages. */
    public int getCount() {
        return count;
    }
}
