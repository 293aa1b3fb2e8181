// Stand-in for the maker's customer-relation cloud (baby profile): relationSave stores or updates
// the caller's relation by id, relationList returns the caller's relations.
package com.hmct.cloud.sdk.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;

import java.util.Map;

public class HiVipEcifService {

    /**
     * domain and https are ignored in this stub, which answers from records kept in-process, while
     * the cloud client would send the request to that domain.
     */
    public String relationList(String domain, boolean https, Map<String, ?> params) {
        CloudStandIn.Customer c = CloudStandIn.caller(params);
        JsonArray info = new JsonArray();
        synchronized (CloudStandIn.class) {
            for (JsonObject r : CloudStandIn.relations()) {
                if (c != null && c.customerId == r.get("customerId").getAsInt()) {
                    info.add(r);
                }
            }
        }
        return reply(c == null ? "202012" : "0", info);
    }

    public String relationSave(String domain, boolean https, Map<String, ?> params) {
        CloudStandIn.Customer c = CloudStandIn.caller(params);
        if (c == null) {
            return reply("202012", new JsonArray());
        }
        int id = CloudStandIn.num(params.get("id"), -1);
        JsonObject r = null;
        synchronized (CloudStandIn.class) {
            for (JsonObject x : CloudStandIn.relations()) {
                if (x.get("customerId").getAsInt() == c.customerId && (id <= 0 || x.get("id").getAsInt() == id)) {
                    r = x;
                }
            }
            if (r == null) {
                r = new JsonObject();
                r.addProperty("id", CloudStandIn.nextId());
                r.addProperty("customerId", c.customerId);
                CloudStandIn.relations().add(r);
            }
            r.addProperty("relationType", CloudStandIn.num(params.get("relationType"), 1));
            for (String k : new String[]{"name", "birthday", "avatar"}) {
                if (params.get(k) != null) {
                    r.addProperty(k, CloudStandIn.str(params.get(k)));
                }
            }
            r.addProperty("sex", CloudStandIn.num(params.get("sex"), 0));
            // the avatar arrives as an object-store id; the profile hands out its download URL
            String avatar = CloudStandIn.str(params.get("avatar"));
            if (avatar != null && avatar.startsWith("obj")) {
                r.addProperty("avatar", "http://127.0.0.1:" + com.zalmevik.ngxpushstream.Impl.NgxPushServer.start() + "/ess/" + avatar);
            }
        }
        JsonArray info = new JsonArray();
        info.add(r);
        return reply("0", info);
    }

    private static String reply(String code, JsonArray info) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", "0".equals(code) ? "success" : "token invalid");
        o.add("info", info);
        return o.toString();
    }
}
