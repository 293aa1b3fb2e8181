/*
 * Gson model of the inner data object: a type string, a song payload, an action, and a "data"
 * string that holds JSON of its own. getSemantic parses that string on demand into a semantic,
 * using a new Gson on each call and logging the result. toString prints only the type and payload.
 */
package com.ms.smartsoundbox.music.qq.ddSdkProxyData;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.music.qq.ddSdkProxyData.payload.payload;
import com.ms.smartsoundbox.music.qq.ddSdkProxyData.semantic.semantic;
import com.ms.smartsoundbox.utils.Logger;

/**
 * 和ddSdk 的可读数据信息：
 */

public class proxyDataObj {
    @SerializedName("type")
    public String dataType ;
    @SerializedName("payload")
    public payload myPayload;

    /**
     * Kept as a raw JSON string; only getSemantic turns it into a semantic object.
     */
    @SerializedName("data")
    public String mysemantic;

    @SerializedName("action")
    public String action;

    @Override
    public String toString() {
        return " type: "+dataType+" payload: "+myPayload;
    }

    public semantic getSemantic(){
        semantic mysemanticObj = null;
        try{
            Gson gson = new Gson();
            mysemanticObj = gson.fromJson(mysemantic, semantic.class);
            Logger.i("semantic_data"," semantic: "+mysemanticObj);
        } catch (JsonSyntaxException ex){
            Logger.i("semantic_data"," JsonSyntaxException : "+ex);
        }
        return mysemanticObj;
    }
}
