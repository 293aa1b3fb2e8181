/*
 * Gson model of one semantic slot: a name, a type, an integer slot_struct and a list of values.
 * toJson copies these into an org.json JSONObject and calls toJson on each value to build the
 * "values" array.
 */
package com.ms.smartsoundbox.music.qq.ddSdkProxyData.semantic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语义平台的槽位信息
 */
public class slots {
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    @SerializedName("slot_struct")
    public int slot_struct;
    @SerializedName("values")
    public List<values> values;

    @Override
    public String toString() {
        return " name:" + name + " type:" + type + " slot_struct:" + slot_struct + " values:" + values;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with null removes the key, so a null name or type is absent from the
            // output.
            jsonObject.put("name", name);
            jsonObject.put("type", type);
            jsonObject.put("slot_struct", slot_struct);
            JSONArray valuesj = null;
            // A null list leaves out the "values" key. An empty list writes an empty array.
            if(values!=null){
                valuesj = new JSONArray();
                for(values v:values){
                    valuesj.put(v.toJson());
                }
                jsonObject.put("values",valuesj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
