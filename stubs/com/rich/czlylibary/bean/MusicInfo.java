// Stand-in for com.rich.czlylibary.bean.MusicInfo (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

/** A Migu track; two infos are equal when their music ids are. */
public class MusicInfo {
    private String musicId;
    private String musicName;
    private String singerName;
    private String albumId;
    private String picUrl;
    private String listenUrl;
    private String localPath;
    private boolean local;
    private String size;

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isLocal() {
        return local;
    }

    /** File size in bytes, as decimal text. */
    public String getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MusicInfo && musicId != null && musicId.equals(((MusicInfo) o).musicId);
    }

    @Override
    public int hashCode() {
        return musicId == null ? 0 : musicId.hashCode();
    }
}
