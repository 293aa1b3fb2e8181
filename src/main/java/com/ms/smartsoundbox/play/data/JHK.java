/*
 * Serializable, Gson-mapped value holding four strings read from or written to the JSON keys
 * albumid, typecode, songid and vender; JhkRecord.passback holds a list of them.
 */
package com.ms.smartsoundbox.play.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JHK implements Serializable {

    @SerializedName("albumid")
    public String albumid;

    @SerializedName("typecode")
    public String typecode;

    @SerializedName("songid")
    public String songid;

    @SerializedName("vender")
    public String vender;

    /**
     * Stores the four values exactly as given, with no checks, so null arguments stay null in the
     * fields.
     */
    public JHK(String albumid, String typecode, String songid, String vender) {
        this.albumid = albumid;
        this.typecode = typecode;
        this.songid = songid;
        this.vender = vender;
    }
}
