// Stand-in for the maker's area (BASP) cloud: area lists by level or by parent, as XML, from the
// "areas" table of catalogue.json.
package com.hmct.cloud.sdk.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;

import java.util.Map;

public class BaspService {

    public String getAreaListByLevel(String domain, boolean https, Map<String, ?> params) {
        return areas("areaLevel", CloudStandIn.str(params.get("areaLevel")));
    }

    public String getAreaListByParentId(String domain, boolean https, Map<String, ?> params) {
        return areas("parentId", CloudStandIn.str(params.get("parentId")));
    }

    private static String areas(String key, String value) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><areaInfoReply><reply>0</reply><areaInfoList>");
        for (JsonElement e : CloudStandIn.catalogueArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (value != null && value.equals(CloudStandIn.field(a, key))) {
                sb.append("<areaInfo>");
                for (String f : new String[]{"areaId", "areaName", "areaCode", "areaLevel"}) {
                    sb.append('<').append(f).append('>').append(CloudStandIn.field(a, f)).append("</").append(f).append('>');
                }
                sb.append("</areaInfo>");
            }
        }
        return sb.append("</areaInfoList></areaInfoReply>").toString();
    }
}
