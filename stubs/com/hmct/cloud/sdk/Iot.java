// Stand-in for the maker's IoT (AIOT) cloud: partner platforms (catalogue.json "partners", each
// with its devices), which of them a customer has linked, the customer's devices (names, rooms,
// power state) and rooms; answers the app's JSON requests {accessToken, header, payload}.
package com.hmct.cloud.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Iot {
    private static final Map<Integer, Set<String>> links = new HashMap<>();
    private static final Map<Integer, Map<String, JsonObject>> devices = new HashMap<>();
    /** Partners a customer has linked at some time (onceBound). */
    private static final Map<Integer, Set<String>> ever = new HashMap<>();

    private Iot() {
    }

    public static synchronized void reset() {
        links.clear();
        devices.clear();
        ever.clear();
    }

    /** Answers one IoT request (path below /iot/, JSON body). */
    public static synchronized String answer(String path, String body) {
        JsonElement e = CloudStandIn.parse(body);
        JsonObject req = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        JsonObject pl = req.has("payload") && req.get("payload").isJsonObject() ? req.getAsJsonObject("payload") : new JsonObject();
        JsonObject o = new JsonObject();
        o.add("header", req.has("header") ? req.get("header") : new JsonObject());
        JsonObject out = new JsonObject();
        o.add("payload", out);
        Map<String, String> p = new HashMap<>();
        p.put("accessToken", CloudStandIn.field(req, "accessToken"));
        CloudStandIn.Customer c = CloudStandIn.byToken(p.get("accessToken"));
        if (c == null) {
            out.addProperty("status", "FAIL");
            out.addProperty("errorCode", "100026");
            out.addProperty("errorDesc", "token invalid");
            return o.toString();
        }
        out.addProperty("status", "SUCCESS");
        out.addProperty("customerId", String.valueOf(c.customerId));
        Set<String> linked = links.computeIfAbsent(c.customerId, k -> new HashSet<>());
        Map<String, JsonObject> mine = devices.computeIfAbsent(c.customerId, k -> new LinkedHashMap<>());
        String partner = partnerId(pl);
        if (path.startsWith("rooms/list")) {
            out.add("rooms", CloudStandIn.catalogueArray("rooms"));
        } else if (path.startsWith("partners/list")) {
            JsonArray list = new JsonArray();
            for (JsonElement x : CloudStandIn.catalogueArray("partners")) {
                list.add(partner(x.getAsJsonObject(), linked));
            }
            out.add("partner", list);
        } else if (path.startsWith("partners/detail")) {
            JsonArray list = new JsonArray();
            for (JsonElement x : CloudStandIn.catalogueArray("partners")) {
                if (x.getAsJsonObject().get("id").getAsString().equals(partner)) {
                    list.add(partner(x.getAsJsonObject(), linked));
                }
            }
            out.add("partner", list);
        } else if (path.startsWith("partners/devices/link_status")) {
            out.addProperty("linkStatus", linked.contains(partner) ? "linked" : "unlinked");
            out.addProperty("onceBound", ever.get(c.customerId) != null && ever.get(c.customerId).contains(partner) ? "1" : "0");
        } else if (path.startsWith("partners/devices/link") || path.startsWith("devices/discovery")) {
            // linking (or discovering on) a partner brings its devices into the customer's list
            linked.add(partner);
            ever.computeIfAbsent(c.customerId, k -> new HashSet<>()).add(partner);
            for (JsonElement x : CloudStandIn.catalogueArray("partners")) {
                JsonObject pt = x.getAsJsonObject();
                if (pt.get("id").getAsString().equals(partner) && pt.has("devices")) {
                    for (JsonElement d : pt.getAsJsonArray("devices")) {
                        JsonObject dev = d.getAsJsonObject().deepCopy();
                        JsonObject ref = new JsonObject();
                        ref.addProperty("id", partner);
                        ref.addProperty("name", CloudStandIn.field(pt, "name"));
                        dev.add("partner", ref);
                        if (!mine.containsKey(CloudStandIn.field(dev, "id"))) {
                            mine.put(CloudStandIn.field(dev, "id"), dev);
                        }
                    }
                }
            }
        } else if (path.startsWith("devices/unlink")) {
            linked.remove(partner);
            for (Iterator<JsonObject> it = mine.values().iterator(); it.hasNext(); ) {
                if (partner != null && partner.equals(CloudStandIn.field(it.next().getAsJsonObject("partner"), "id"))) {
                    it.remove();
                }
            }
        } else if (path.startsWith("devices/his/list")) {
            // the account's Hisense TVs (partner 1000), each added to the customer's devices or not
            JsonArray list = new JsonArray();
            for (JsonElement x : CloudStandIn.catalogueArray("partners")) {
                if ("1000".equals(CloudStandIn.field(x.getAsJsonObject(), "id")) && x.getAsJsonObject().has("devices")) {
                    for (JsonElement d : x.getAsJsonObject().getAsJsonArray("devices")) {
                        String id = CloudStandIn.field(d.getAsJsonObject(), "id");
                        JsonObject tv = mine.containsKey(id) ? mine.get(id).deepCopy() : d.getAsJsonObject().deepCopy();
                        tv.addProperty("status", mine.containsKey(id) ? "added" : "unadded");
                        list.add(tv);
                    }
                }
            }
            out.add("devices", list);
        } else if (path.startsWith("devices/list") || path.startsWith("devices/query")) {
            JsonArray list = new JsonArray();
            for (JsonObject d : mine.values()) {
                list.add(d);
            }
            out.add("devices", list);
        } else if (path.startsWith("devices/detail")) {
            JsonArray ids = requested(pl);
            out.add("devices", ids.size() > 0 && mine.containsKey(ids.get(0).getAsString()) ? mine.get(ids.get(0).getAsString()) : new JsonObject());
        } else if (path.startsWith("devices/updatename") || path.startsWith("devices/add")) {
            JsonObject d = pl.has("devices") && pl.get("devices").isJsonObject() ? pl.getAsJsonObject("devices") : new JsonObject();
            String id = CloudStandIn.field(d, "id");
            JsonObject dev = id == null ? null : mine.get(id);
            if (dev == null && path.startsWith("devices/add") && id != null) {
                dev = known(id) != null ? known(id) : d.deepCopy();   // a partner's device keeps its type
                JsonObject ref = new JsonObject();
                ref.addProperty("id", partner == null ? "1000" : partner);
                dev.add("partner", ref);
                dev.addProperty("status", "1");
                mine.put(id, dev);
            }
            if (dev == null) {
                fail(out, "404", "device not found");
            } else {
                if (d.has("name")) {
                    dev.add("name", d.get("name"));
                }
                if (d.has("room")) {
                    dev.add("room", d.get("room"));
                }
                out.add("devices", dev);
            }
        } else if (path.startsWith("devices/delete")) {
            for (JsonElement id : requested(pl)) {
                mine.remove(id.getAsString());
            }
        } else if (path.startsWith("app/devices/execute")) {
            for (JsonElement x : pl.has("devices") && pl.get("devices").isJsonArray() ? pl.getAsJsonArray("devices") : new JsonArray()) {
                JsonObject d = x.getAsJsonObject();
                JsonObject dev = mine.get(CloudStandIn.field(d, "id"));
                if (dev == null) {
                    fail(out, "404", "device not found");
                    continue;
                }
                for (JsonElement a : d.has("actions") ? d.getAsJsonArray("actions") : new JsonArray()) {
                    JsonObject params = a.getAsJsonObject().getAsJsonObject("params");
                    if (params != null && params.has("on")) {
                        JsonObject states = dev.has("states") ? dev.getAsJsonObject("states") : new JsonObject();
                        JsonObject st = new JsonObject();
                        st.addProperty("powerStatus", params.get("on").getAsBoolean() ? "on" : "off");
                        states.add("status", st);
                        dev.add("states", states);
                    }
                }
            }
        } else if (path.startsWith("devices/type/list")) {
            // no JHL device types are duplicated on this IoT cloud (the app's bean reads "types")
            out.add("deviceTypes", new JsonArray());
            out.add("types", new JsonArray());
        } else {
            fail(out, "404", "unknown api " + path);
        }
        return o.toString();
    }

    /** A copy of the partner device of this id (catalogue.json), or null. */
    private static JsonObject known(String id) {
        for (JsonElement x : CloudStandIn.catalogueArray("partners")) {
            for (JsonElement d : x.getAsJsonObject().has("devices") ? x.getAsJsonObject().getAsJsonArray("devices") : new JsonArray()) {
                if (id.equals(CloudStandIn.field(d.getAsJsonObject(), "id"))) {
                    return d.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    private static void fail(JsonObject out, String code, String desc) {
        out.addProperty("status", "FAIL");
        out.addProperty("errorCode", code);
        out.addProperty("errorDesc", desc);
    }

    private static JsonObject partner(JsonObject pt, Set<String> linked) {
        JsonObject x = pt.deepCopy();
        x.remove("devices");
        x.addProperty("status", linked.contains(CloudStandIn.field(pt, "id")) ? "linked" : "unlinked");
        return x;
    }

    /** The partner id of a request: payload.partner {id} or [{id}], or the first device's partner. */
    private static String partnerId(JsonObject pl) {
        JsonElement p = pl.get("partner");
        if (p != null && p.isJsonArray() && p.getAsJsonArray().size() > 0) {
            p = p.getAsJsonArray().get(0);
        }
        if (p != null && p.isJsonObject()) {
            return CloudStandIn.field(p.getAsJsonObject(), "id");
        }
        JsonElement d = pl.get("devices");
        if (d != null && d.isJsonObject() && d.getAsJsonObject().has("partner")) {
            return CloudStandIn.field(d.getAsJsonObject().getAsJsonObject("partner"), "id");
        }
        return null;
    }

    /** Device ids named in payload.devices (one object or an array). */
    private static JsonArray requested(JsonObject pl) {
        JsonArray ids = new JsonArray();
        JsonElement d = pl.get("devices");
        JsonArray list = d == null ? new JsonArray() : d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
        if (d != null && d.isJsonObject()) {
            list.add(d);
        }
        for (JsonElement x : list) {
            if (x.isJsonObject() && x.getAsJsonObject().has("id")) {
                ids.add(x.getAsJsonObject().get("id"));
            }
        }
        return ids;
    }
}
