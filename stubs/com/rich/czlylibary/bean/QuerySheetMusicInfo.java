// Stand-in for com.rich.czlylibary.bean.QuerySheetMusicInfo (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

import java.util.ArrayList;

public class QuerySheetMusicInfo extends Result {
    private ArrayList<MusicInfo> musicInfos;

    public QuerySheetMusicInfo(ArrayList<MusicInfo> musicInfos) {
        this.musicInfos = musicInfos;
    }

    public ArrayList<MusicInfo> getMusicInfos() {
        return musicInfos;
    }
}
