// Stand-in for com.fmxos.platform.sdk.entity.XYAudioEntity (Ximalaya fmxos SDK: a track).
package com.fmxos.platform.sdk.entity;

public class XYAudioEntity {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
