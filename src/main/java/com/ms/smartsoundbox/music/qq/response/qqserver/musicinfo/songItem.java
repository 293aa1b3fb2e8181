/*
 * Song metadata read by Gson from selfData, with song and album ids, titles and singer all kept as
 * strings.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo;

import com.google.gson.annotations.SerializedName;

public class songItem {

    @SerializedName("songId")
    public String songId;
    @SerializedName("song")
    public String song;
    @SerializedName("singer")
    public String singer;
    @SerializedName("album")
    public String album;
    @SerializedName("albumId")
    public String albumId;

    @Override
    public String toString() {
        // Leaves out singer and albumId, so album A, song S and songId 7 print as "[album: A song:
        // S songId: 7]", and a null field prints as null.
        return "[album: "+ album
                + " song: " + song
                + " songId: " + songId + "]";
    }
}
