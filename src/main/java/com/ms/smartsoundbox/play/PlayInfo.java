/*
 * Mutable holder for the audio being played: name, singer, provider, poster, id, category and
 * album. Each field is set through a chained setter that returns this.
 */
package com.ms.smartsoundbox.play;

public class PlayInfo {

    /**
     * The name defaults to 音频 and the singer to an empty string, while the other fields stay null
     * until set.
     */
    private String musicName = "音频";
    private String musicSinger = "";

    private String provider;        //服务商
    private String posterUrl;       //音频海报
    private String id;        //音频ID
    private String typeCode;        //音频分类
    private String albumId;        //专辑ID

    public PlayInfo setTypeCode(String typeCode){
        this.typeCode = typeCode;
        return this;
    }

    public PlayInfo setProvider(String provider){
        this.provider = provider;
        return this;
    }

    public PlayInfo setPosterUrl(String posterUrl){
        this.posterUrl = posterUrl;
        return this;
    }

    public PlayInfo setMusicName(String musicName){
        this.musicName = musicName;
        return this;
    }

    public PlayInfo setMusicSinger(String musicSinger){
        this.musicSinger = musicSinger;
        return this;
    }

    public PlayInfo setId(String id){
        this.id = id;
        return this;
    }

    /**
     * Stores the decimal text of the number, so setId(42) makes getId return "42".
     */
    public PlayInfo setId(int id){
        this.id = String.valueOf(id);
        return this;
    }

    /**
     * Sets albumId, not id, even though the parameter is named id.
     */
    public PlayInfo setAlbumId(String id){
        this.albumId = id;
        return this;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getProvider() {
        return provider;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicSinger() {
        return musicSinger;
    }

    public String getId() {
        return id;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
