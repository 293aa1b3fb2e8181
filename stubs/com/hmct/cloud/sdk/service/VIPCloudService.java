// Stand-in for the maker's VIP cloud (per-user favourite records by contentType, the programmes and
// collected albums as one, see CloudStandIn.favourites): upload replaces a record with the same
// program_id in its contentType's list, download pages them, query/delete match them.
package com.hmct.cloud.sdk.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;
import com.zalmevik.cloud.LoopbackServer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VIPCloudService {

    /**
     * domain and online are ignored by every method of this stub, which answers from in-process
     * records rather than calling the cloud client's host.
     */
    public String favoriteUpload(String domain, boolean online, String body) {
        CloudStandIn.Customer c = CloudStandIn.caller(toMap(body));
        JsonArray records = records(body);
        if (c == null) {
            return reply(1, 202012, "token invalid", null, 0, 0);
        }
        if (records.size() == 0) {
            return reply(1, 202100, "no records", null, 0, 0);
        }
        String firstId = null;
        JsonArray stored = new JsonArray();
        for (JsonElement e : records) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject r = e.getAsJsonObject().deepCopy();
            String type = CloudStandIn.field(r, "contentType");
            String id = CloudStandIn.field(r, "program_id");
            // program_id "0" adds a new entry to a list (alarms, habit courses, custom skills), else it names the one record
            if (id == null || id.isEmpty() || "CommObjStore".equals(type)
                    || "0".equals(id) && ("AlarmClock".equals(type) || "HabitContent".equals(type) || "Skill".equals(type))) {
                r.addProperty("program_id", id = String.valueOf(CloudStandIn.nextId()));
            }
            if ("CommObjStore".equals(type)) {
                // an object-store slot: the file goes to uploaderUrl/objectId on the cloud's object store
                JsonObject task = new JsonObject();
                task.addProperty("taskId", id);
                task.addProperty("objectId", "obj" + id);
                LoopbackServer.start();
                task.addProperty("uploaderUrl", "http://" + LoopbackServer.API_HOST + "/ess");
                r.add("taskInfo", task);
            }
            JsonObject answer = r.deepCopy();   // the answer names the records stored, not their content
            answer.remove("passback");
            stored.add(answer);
            synchronized (CloudStandIn.class) {
                List<JsonObject> list = CloudStandIn.favourites(c, type);
                remove(list, id, CloudStandIn.field(r, "provider"), false);
                list.add(0, r);
            }
            firstId = firstId == null ? id : firstId;
        }
        JsonObject o = parseReply(0, 0, "");
        o.addProperty("program_id", firstId);
        o.add("records", stored);
        return o.toString();
    }

    public String favoriteUpload(String domain, boolean online, Map<String, ?> params) {
        return favoriteUpload(domain, online, CloudStandIn.GSON.toJson(params));
    }

    /** Records of one contentType, paged by startRow/pageSize. */
    public String favoriteUniversalDownload(String domain, boolean online, Map<String, ?> params) {
        String type = CloudStandIn.str(params.get("contentType"));
        int start = CloudStandIn.num(params.get("startRow"), 0);
        int size = CloudStandIn.num(params.get("pageSize"), 20);
        CloudStandIn.Customer c = CloudStandIn.caller(params);
        if (c == null) {
            return reply(1, 202012, "token invalid", null, 0, 0);
        }
        synchronized (CloudStandIn.class) {
            return reply(0, 0, "", CloudStandIn.favourites(c, type), start, size);
        }
    }

    public String favoriteUniversalDownload(String domain, boolean online, String body) {
        return favoriteUniversalDownload(domain, online, toMap(body));
    }

    /** The records matching programId (and provider) of one contentType. */
    public String favoriteQuery(String domain, boolean online, Map<String, ?> params) {
        String type = CloudStandIn.str(params.get("contentType"));
        String id = CloudStandIn.str(params.get("programId"));
        if (id == null) {
            id = CloudStandIn.str(params.get("program_id"));
        }
        JsonArray found = new JsonArray();
        CloudStandIn.Customer c = CloudStandIn.caller(params);
        if (c == null) {
            return reply(1, 202012, "token invalid", null, 0, 0);
        }
        synchronized (CloudStandIn.class) {
            for (JsonObject r : CloudStandIn.favourites(c, type)) {
                if (id == null || id.equals(CloudStandIn.field(r, "program_id"))) {
                    found.add(r);
                }
            }
        }
        JsonObject o = parseReply(0, 0, "");
        o.add("records", found);
        o.addProperty("startRow", "0");
        o.addProperty("totalCount", String.valueOf(found.size()));
        return o.toString();
    }

    public String favoriteQuery(String domain, boolean online, String body) {
        return favoriteQuery(domain, online, toMap(body));
    }

    public String favoriteDelete(String domain, boolean online, String body) {
        CloudStandIn.Customer c = CloudStandIn.caller(toMap(body));
        if (c == null) {
            return parseReply(1, 202012, "token invalid").toString();
        }
        int n = 0;
        for (JsonElement e : records(body)) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject r = e.getAsJsonObject();
            synchronized (CloudStandIn.class) {
                n += remove(CloudStandIn.favourites(c, CloudStandIn.field(r, "contentType")),
                        CloudStandIn.field(r, "program_id"), CloudStandIn.field(r, "provider"), true);
            }
        }
        return (n > 0 ? parseReply(0, 0, "") : parseReply(1, 202101, "record not found")).toString();
    }

    public String favoriteDelete(String domain, boolean online, Map<String, ?> params) {
        return favoriteDelete(domain, online, CloudStandIn.GSON.toJson(params));
    }

    private static int remove(List<JsonObject> list, String id, String provider, boolean matchProvider) {
        int n = 0;
        for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
            JsonObject r = it.next();
            String p = CloudStandIn.field(r, "provider");
            if (id != null && id.equals(CloudStandIn.field(r, "program_id"))
                    && (!matchProvider || provider == null || p == null || provider.equals(p))) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** The records of a VIP body: its "records" array, or the body itself as one record. */
    private static JsonArray records(String body) {
        JsonElement e = CloudStandIn.parse(body);
        if (e != null && e.isJsonObject()) {
            JsonElement r = e.getAsJsonObject().get("records");
            if (r != null && r.isJsonArray()) {
                return r.getAsJsonArray();
            }
            if (r != null && r.isJsonPrimitive()) {
                JsonElement inner = CloudStandIn.parse(r.getAsString());
                if (inner != null && inner.isJsonArray()) {
                    return inner.getAsJsonArray();
                }
            }
            JsonArray one = new JsonArray();
            if (e.getAsJsonObject().has("contentType")) {
                one.add(e);
            }
            return one;
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> toMap(String body) {
        Map<String, ?> m = null;
        try {
            m = CloudStandIn.GSON.fromJson(body, Map.class);
        } catch (Exception ignored) {
        }
        return m == null ? new java.util.HashMap<String, Object>() : m;
    }

    private static JsonObject parseReply(int result, int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", result);
        o.addProperty("errorCode", code);
        o.addProperty("errorDesc", desc);
        o.addProperty("recordVersion", String.valueOf(System.currentTimeMillis() / 1000));
        return o;
    }

    private static String reply(int result, int code, String desc, List<JsonObject> list, int start, int size) {
        JsonObject o = parseReply(result, code, desc);
        JsonArray page = new JsonArray();
        if (list != null) {
            for (int i = Math.max(0, start); i < list.size() && page.size() < size; i++) {
                page.add(list.get(i));
            }
        }
        o.add("records", page);
        // the cursor of the next page
        o.addProperty("startRow", String.valueOf(Math.max(0, start) + page.size()));
        o.addProperty("totalCount", String.valueOf(list == null ? 0 : list.size()));
        return o.toString();
    }
}
