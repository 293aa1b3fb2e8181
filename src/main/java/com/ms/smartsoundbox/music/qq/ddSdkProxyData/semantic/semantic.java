/*
 * Gson model of a semantic result with a domain, an intent and a list of slots. toJson rebuilds it
 * as an org.json JSONObject and calls toJson on each slot to fill the "slots" array.
 */
package com.ms.smartsoundbox.music.qq.ddSdkProxyData.semantic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语义信息
 */
public class semantic {
    @SerializedName("domain")
    public String domain;

    @SerializedName("intent")
    public String intent ;

    @SerializedName("slots")
    public List<slots> slots;

    @Override
    public String toString() {
        return " domain:"+domain+" intent:"+intent+" slots:"+slots;
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("domain",domain);
            jsonObject.put("intent",intent);

            // A null slot list leaves the "slots" key out. A null domain or intent is also
            // dropped, because JSONObject.put with a null value removes the key.
            if(slots!=null){
                JSONArray slotsj = new JSONArray();
                for(slots s:slots){
                    slotsj.put(s.toJson());
                }
                jsonObject.put("slots", slotsj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
