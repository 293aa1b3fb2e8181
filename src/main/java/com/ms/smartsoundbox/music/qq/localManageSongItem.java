package com.ms.smartsoundbox.music.qq;

/**
 * A QQ music song as the app keeps it locally: id, name, singer, cover and whether it can be played.
 */
public class localManageSongItem {
    public String sSongId;
    public String sSongName;
    public String sSingerName;
    public String sCoverUrl;
    public boolean sCanPlay;

    public localManageSongItem(String sSongId, String sSongName, String sSingerName, String sCoverUrl, boolean sCanPlay) {
        this.sSongId = sSongId;
        this.sSongName = sSongName;
        this.sSingerName = sSingerName;
        this.sCoverUrl = sCoverUrl;
        this.sCanPlay = sCanPlay;
    }

    @Override
    public String toString() {
        return "songId: " + sSongId + " song: " + sSongName + " singer: " + sSingerName + " canPlay: " + sCanPlay;
    }
}
