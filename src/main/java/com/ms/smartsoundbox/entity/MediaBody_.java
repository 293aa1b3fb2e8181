/*
 * Request body that Gson serializes into an id and a typeCode chosen by the caller.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

public class MediaBody_ {

    public MediaBody_(int id, String code) {
        this.id = id;
        this.typeCode = code;
    }

    /**
     * The "19006" initializer runs before the constructor body, which then replaces it with code,
     * so a constructed object carries the argument.
     */
    @SerializedName("typeCode")
    public String typeCode = "19006";
    @SerializedName("id")
    public int id;
}
