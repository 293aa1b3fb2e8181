/*
 * Gson model of one slot value, holding origin_text and text. toJson copies both strings into a
 * JSONObject.
 */
package com.ms.smartsoundbox.music.qq.ddSdkProxyData.semantic;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语义平台槽位的值
 */
public class values {
    @SerializedName("origin_text")
    public String origin_text;
    @SerializedName("text")
    public String text;

    @Override
    public String toString() {
        return " origin_text: "+origin_text+" text : "+text;
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            // A null field is simply left out, since put with null removes the key.
            jsonObject.put("origin_text",origin_text);
            jsonObject.put("text",text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
