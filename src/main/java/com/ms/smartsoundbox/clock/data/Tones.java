/*
 * Serializable record of a ring tone's id, display name and URL, where only the URL can be changed
 * after construction.
 */
package com.ms.smartsoundbox.clock.data;

import java.io.Serializable;

/**
 * An alarm ring tone: id 0 is the speaker's default tone.
 */
public class Tones implements Serializable {
    private long id;
    private String name;
    private String url;

    public Tones(long id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
