// Stand-in for com.rich.czlylibary.bean.MusicinfoResult (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

public class MusicinfoResult extends Result {
    private MusicInfo musicInfo;

    public MusicinfoResult(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }
}
