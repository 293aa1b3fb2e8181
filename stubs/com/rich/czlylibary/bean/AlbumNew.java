// Stand-in for com.rich.czlylibary.bean.AlbumNew (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

import java.util.List;

public class AlbumNew {
    private String id;
    private String name;
    private String singerName;
    private String albumPic;
    private List<String> musicIds;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public int getFullSongTotal() {
        return musicIds == null ? 0 : musicIds.size();
    }

    /** The album's track ids, in order (catalogue data). */
    public List<String> musicIds() {
        return musicIds;
    }
}
