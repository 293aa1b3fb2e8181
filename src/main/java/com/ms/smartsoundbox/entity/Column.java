/*
 * Gson-mapped content column: numeric id, template id, type and index, a title and subtitle, a
 * total count, and the Tile items shown in it.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Column extends BaseBean {

    @SerializedName("id")
    public int id;

    @SerializedName("templateId")
    public int templateId;

    @SerializedName("title")
    public String title;

    @SerializedName("subTitle")
    public String subTitle;

    @SerializedName("type")
    public int type;

    @SerializedName("index")
    public int index;

    @SerializedName("totalCount")
    public int totalCount;

    /**
     * Each Tile carries showInfo and aivbInfo; Tile.getCtrlCmd turns one tile into control
     * commands.
     */
    @SerializedName("tiles")
    public List<Tile> tiles;


}
