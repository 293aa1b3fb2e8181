/*
 * Gson maps the JSON keys id, name, columns and bgPic onto this serializable topic record, with
 * columns holding Column entries.
 */
package com.ms.smartsoundbox.SkillList.bean;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.entity.Column;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable{

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("columns")
    public List<Column> columns;
    @SerializedName("bgPic")
    public String bgPic;
}
