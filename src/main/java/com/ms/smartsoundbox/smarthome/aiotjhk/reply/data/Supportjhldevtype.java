/*
 * One supported device type entry from the type list reply: id, category and type codes with their
 * names, and the partner id they belong to.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Supportjhldevtype implements Serializable {
    private static final long serialVersionUID = 1173133875900421190L;

    @SerializedName("id")
    public String id;
    @SerializedName("devCat")
    public String devCat;
    @SerializedName("devType")
    public String devType;
    /**
     * The key string catagoryName must match the JSON exactly; renaming the field alone keeps the
     * mapping because the annotation fixes the key.
     */
    @SerializedName("catagoryName")
    public String catagoryName;
    @SerializedName("typeName")
    public String typeName;
    @SerializedName("partnerId")
    public String partnerId;
}
