/*
 * Holds a result code and a list of Params groups, each with a scene code, a list of Word entries
 * and a list of Ability texts. Every nested class is Serializable, so the whole tree can be
 * serialized along with the outer object.
 */
package com.ms.smartsoundbox.habit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 平台接口云端返回的json数据实体类
 */
public class ViboxHabit implements Serializable {

    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("pageParams")
    public List<Params> pageParams;

    /**
     * A non-static inner class, so each instance belongs to an enclosing ViboxHabit; Word and
     * Ability nest the same way inside Params.
     */
    public class Params implements Serializable  {
        @SerializedName("sceneCode")
        public String sceneCode;

        @SerializedName("params")
        public List<Word> params;

        @SerializedName("viboxHotAbilityList")
        public List<Ability> viboxHotAbilityList;

        public class Word implements Serializable  {

            @SerializedName("code")
            public String code;

            @SerializedName("name")
            public String name;

            @SerializedName("ageCode")
            public int ageCode;

            /*第一/第二参数*/
            @SerializedName("text")
            public String text;

            /*分类语义*/
            @SerializedName("title")
            public String title;
        }

        public class Ability implements Serializable  {
            /*语音交互能力*/
            @SerializedName("text")
            public String text;  // 语音文本
        }
    }
}
