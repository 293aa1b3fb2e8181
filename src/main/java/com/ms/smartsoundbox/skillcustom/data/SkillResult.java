/*
 * Server-side record of a saved custom skill, wrapping the Skill itself as passback together with
 * display and task metadata. It is mapped by Gson and passed between fragments as a Serializable.
 */
package com.ms.smartsoundbox.skillcustom.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SkillResult implements Serializable {

    @SerializedName("contentType")
    public String contentType;
    @SerializedName("provider")
    public String provider = "0";
    @SerializedName("show_detail")
    public String show_detail;
    @SerializedName("license")
    public String license;
    /**
     * The value "0" marks a record not yet stored; the detail screen treats any other non-empty
     * value as an existing skill to modify.
     */
    @SerializedName("program_id")
    public String program_id = "0";
    @SerializedName("category_id")
    public String category_id;
    @SerializedName("poster_url")
    public String poster_url;
    @SerializedName("title")
    public String title;
    @SerializedName("detail_url")
    public String detail_url = "0";
    @SerializedName("productCode")
    public String productCode;
    @SerializedName("wxpushsrc")
    public int wxpushsrc = 0;

    @SerializedName("passback")
    public Skill passback = new Skill();

    @SerializedName("taskInfo")
    public TaskInfo taskInfo = new TaskInfo();

    /**
     * Non-static inner class, so each instance holds a reference to its SkillResult.
     */
    public class TaskInfo implements Serializable {

        @SerializedName("taskId")
        public String taskId;

        @SerializedName("objectId")
        public String objectId;

        @SerializedName("uploaderUrl")
        public String uploaderUrl;
    }

}
