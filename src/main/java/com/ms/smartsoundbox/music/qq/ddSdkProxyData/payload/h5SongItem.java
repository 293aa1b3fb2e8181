/*
 * Gson model of one song entry with album, singer and song ids and names plus an iPlayable flag.
 * equals compares two entries by sSongId alone, ignoring every other field.
 */
package com.ms.smartsoundbox.music.qq.ddSdkProxyData.payload;

import com.google.gson.annotations.SerializedName;

/**
 *  "current" 和 "songlist" 中的 单品
 */

public class h5SongItem {
    @SerializedName("sAlbumId")
    public String sAlbumId ;
    @SerializedName("sAlbumName")
    public String sAlbumName;
    @SerializedName("sSingerId")
    public String sSingerId;
    @SerializedName("sSingerName")
    public String sSingerName;
    @SerializedName("sSongId")
    public String sSongId;
    @SerializedName("sSongName")
    public String sSongName;
    @SerializedName("iPlayable")
    public int iPlayable;

    /**
     * Gson calls this no-argument constructor before it fills fields, so iPlayable stays 1 when
     * the JSON has no "iPlayable" key.
     */
    public h5SongItem(){
        iPlayable = 1;
    }

    @Override
    public String toString() {
        return " songName: "+sSongName + " songId: "+sSongId+ " iPlayable: "+iPlayable;
    }

    @Override
    public boolean equals(Object o) {
        if(o==null){
            return false;
        }
        if(o instanceof h5SongItem){
            h5SongItem other=(h5SongItem)o;
            // Only the song id decides equality, so a null sSongId on either side gives false,
            // even when an item is compared with itself.
            if(other.sSongId!=null&&other.sSongId.equals(sSongId)) {
                return true;
            }
        }
        return false;
    }

}
