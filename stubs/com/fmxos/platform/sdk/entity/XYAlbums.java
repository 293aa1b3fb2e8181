// Stand-in for com.fmxos.platform.sdk.entity.XYAlbums (Ximalaya fmxos SDK: an album with its tracks).
package com.fmxos.platform.sdk.entity;

import java.util.List;

public class XYAlbums {
    private String id;
    private String title;
    private List<XYAudioEntity> tracks;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<XYAudioEntity> getTracks() {
        return tracks;
    }
}
