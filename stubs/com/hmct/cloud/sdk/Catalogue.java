// Stand-in for the maker's content cloud (home page tabs, side bars, columns, tiles, details,
// search, hot words, layout resources, favourites as columns): answers are computed from
// catalogue.json and the request (ids, key words, paging) in the JSON the app's beans parse.
package com.hmct.cloud.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

public final class Catalogue {
    private Catalogue() {
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", 0);
        return o;
    }

    private static String p(Map<String, ?> params, String key) {
        String v = params == null ? null : CloudStandIn.str(params.get(key));
        return v == null ? "" : v;
    }

    private static JsonObject byId(String table, String id) {
        for (JsonElement e : CloudStandIn.catalogueArray(table)) {
            if (id.equals(CloudStandIn.field(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A tile as the app reads it: the catalogue tile without its catalogue-only fields. */
    private static JsonObject tile(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.remove("tracks");
        o.remove("keywords");
        o.remove("ages");
        o.remove("stations");
        return o;
    }

    /** A column with its tile ids resolved. */
    private static JsonObject column(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonArray tiles = new JsonArray();
        int i = 0;
        for (JsonElement id : c.getAsJsonArray("tiles")) {
            JsonObject t = byId("tiles", id.getAsString());
            if (t != null) {
                JsonObject x = tile(t);
                x.addProperty("index", i++);
                tiles.add(x);
            }
        }
        o.add("tiles", tiles);
        o.addProperty("totalCount", tiles.size());
        return o;
    }

    private static JsonObject sideBar(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.remove("tabId");
        o.remove("pageSize");
        JsonArray cols = new JsonArray();
        JsonArray ids = s.getAsJsonArray("columns");
        // a bar with a pageSize gives its first page; metaInfo is the cursor getColumns goes on from
        int size = s.has("pageSize") ? s.get("pageSize").getAsInt() : ids.size();
        for (int i = 0; i < ids.size() && i < size; i++) {
            JsonObject c = byId("columns", ids.get(i).getAsString());
            if (c != null) {
                cols.add(column(c));
            }
        }
        o.add("columns", cols);
        if (size < ids.size()) {
            o.addProperty("metaInfo", String.valueOf(size));
        }
        return o;
    }

    private static JsonObject oneColumn(JsonArray tiles, String title) {
        JsonObject c = new JsonObject();
        c.addProperty("id", 0);
        c.addProperty("templateId", 5603);
        c.addProperty("title", title);
        c.addProperty("index", 0);
        c.addProperty("totalCount", tiles.size());
        c.add("tiles", tiles);
        JsonArray cols = new JsonArray();
        cols.add(c);
        JsonObject o = ok();
        o.add("columns", cols);
        o.addProperty("metaInfo", "");
        return o;
    }

    // ------------------------------------------------------------------ home page

    public static String mainPage(Map<String, ?> params) {
        JsonObject o = ok();
        o.add("tabLists", CloudStandIn.catalogueArray("tabs"));
        return o.toString();
    }

    public static String sideBar(Map<String, ?> params) {
        String tab = p(params, "tabId");
        JsonArray bars = new JsonArray();
        for (JsonElement e : CloudStandIn.catalogueArray("sideBars")) {
            if (tab.equals(CloudStandIn.field(e.getAsJsonObject(), "tabId"))) {
                bars.add(sideBar(e.getAsJsonObject()));
            }
        }
        JsonObject o = ok();
        o.addProperty("tabType", CloudStandIn.num(tab, 0));
        o.add("sideBar", bars);
        return o.toString();
    }

    /** Columns of a side bar, two per page; metaInfo is the next page's cursor ("" at the end). */
    public static String columns(Map<String, ?> params) {
        JsonObject bar = byId("sideBars", p(params, "sidebarId"));
        int from = CloudStandIn.num(p(params, "metaInfo"), 0);
        JsonArray cols = new JsonArray();
        int next = 0;
        if (bar != null) {
            JsonArray ids = bar.getAsJsonArray("columns");
            for (int i = from; i < ids.size() && cols.size() < 2; i++) {
                JsonObject c = byId("columns", ids.get(i).getAsString());
                if (c != null) {
                    cols.add(column(c));
                }
                next = i + 1 < ids.size() ? i + 1 : 0;
            }
        }
        JsonObject o = ok();
        o.add("columns", cols);
        o.addProperty("metaInfo", next > 0 ? String.valueOf(next) : "");
        o.addProperty("vipId", 0);
        return o.toString();
    }

    /** Layout resources by targetType: 22 home skills, 17 custom-skill recommendations, 13 recommended habits, 14 courses of the age group resourceType, 21 ring tones. */
    public static String activityResources(Map<String, ?> params) {
        String target = p(params, "targetType");
        if ("21".equals(target)) { // alarm ring tones
            return oneColumn(CloudStandIn.catalogueArray("tones"), "").toString();
        }
        if ("17".equals(target)) {
            JsonArray cols = new JsonArray();
            for (JsonElement id : CloudStandIn.catalogueArray("customSkills")) {
                cols.add(column(byId("columns", id.getAsString())));
            }
            JsonObject o = ok();
            o.add("columns", cols);
            o.addProperty("metaInfo", "");
            return o.toString();
        }
        JsonArray tiles = new JsonArray();
        for (JsonElement e : CloudStandIn.catalogueArray("tiles")) {
            JsonObject t = e.getAsJsonObject();
            String type = CloudStandIn.field(t, "typeCode");
            boolean take = "22".equals(target) ? "19002".equals(type)
                    : "13".equals(target) ? t.has("habitInfo") // recommended habits, each with its schedule
                    : "14".equals(target) && "19006".equals(type) && t.has("ages") // one age group's courses
                    && t.getAsJsonArray("ages").contains(new JsonPrimitive(p(params, "resourceType")));
            if (take) {
                tiles.add(tile(t));
            }
        }
        return oneColumn(tiles, "").toString();
    }

    public static String secondParams(Map<String, ?> params) {
        String scene = p(params, "sceneCode");
        JsonObject all = CloudStandIn.catalogue().getAsJsonObject("secondParams");
        JsonArray pages = new JsonArray();
        for (String code : scene.split(",")) {
            if (all != null && all.has(code)) {
                JsonObject page = new JsonObject();
                page.addProperty("sceneCode", code);
                page.add("params", all.get(code));
                page.add("viboxHotAbilityList", all.get(code));
                if (all.get(code).isJsonObject()) { // a page with fields of its own (TV help: common, deviceList)
                    for (Map.Entry<String, JsonElement> f : all.getAsJsonObject(code).entrySet()) {
                        page.add(f.getKey(), f.getValue());
                    }
                }
                pages.add(page);
            }
        }
        JsonObject o = ok();
        o.add("pageParams", pages);
        return o.toString();
    }

    public static String specInfo(Map<String, ?> params) {
        JsonObject spec = CloudStandIn.catalogue().getAsJsonObject("specInfo");
        String scene = p(params, "sceneCode");
        JsonObject o = new JsonObject();
        boolean has = spec != null && spec.has(scene);
        o.addProperty("resultCode", has ? 0 : 1);
        o.addProperty("url", has ? spec.get(scene).getAsString() : "");
        return o.toString();
    }

    /** Detail of a tile (album, skill, single) with its tracks paged by pageNum/pageSize. */
    public static String itemDetail(Map<String, ?> params) {
        JsonObject t = byId("tiles", p(params, "id"));
        JsonObject o = new JsonObject();
        if (t == null) {
            o.addProperty("resultCode", 1);
            return o.toString();
        }
        o.addProperty("resultCode", 0);
        JsonObject d = new JsonObject();
        d.add("id", t.get("id"));
        d.add("showInfo", t.get("showInfo"));
        JsonObject aivb = t.has("aivbInfo") ? t.getAsJsonObject("aivbInfo").deepCopy() : new JsonObject();
        int tracks = t.has("tracks") ? t.get("tracks").getAsInt() : 0;
        int size = Math.max(1, CloudStandIn.num(p(params, "pageSize"), 30));
        int page = Math.max(0, CloudStandIn.num(p(params, "pageNum"), 0));
        long id = t.get("id").getAsLong();
        JsonArray items = new JsonArray();
        for (int k = page * size + 1; k <= tracks && items.size() < size; k++) {
            JsonObject it = new JsonObject();
            it.addProperty("id", id * 100 + k);
            it.addProperty("title", CloudStandIn.field(t.getAsJsonObject("showInfo"), "title") + " 第" + k + "集");
            it.addProperty("channelId", "1");
            it.addProperty("sourceId", String.valueOf(id * 100 + k));
            it.addProperty("programId", String.valueOf(id * 100 + k));
            it.addProperty("series", k);
            items.add(it);
        }
        aivb.add("albumInfo", items);
        aivb.addProperty("total", tracks);
        d.add("aivbInfo", aivb);
        o.add("tileDetail", d);
        return o.toString();
    }

    /** A topic (topics table, else the catalogue column of that id, else the skills column) with its one column. */
    public static String topicDetail(Map<String, ?> params) {
        JsonObject t = byId("topics", p(params, "id"));
        JsonObject col = byId("columns", t != null ? CloudStandIn.field(t, "column") : p(params, "id"));
        if (col == null) {
            col = byId("columns", "2103");
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("id", CloudStandIn.num(p(params, "id"), 0));
        topic.addProperty("name", CloudStandIn.field(t != null ? t : col, t != null ? "name" : "title"));
        topic.addProperty("bgPic", "");
        JsonArray cols = new JsonArray();
        cols.add(column(col));
        topic.add("columns", cols);
        JsonArray topics = new JsonArray();
        topics.add(topic);
        JsonObject o = ok();
        o.addProperty("type", 1);
        o.add("topicInfos", topics);
        return o.toString();
    }

    /**
     * The caller's favourites of one contentType as a column of tiles, paged by pageNum; the
     * programmes (19006) hold the collected albums (19009) too (see CloudStandIn.favourites). Each
     * tile carries its favourite's contentType as its typeCode.
     */
    public static String favoriteContent(Map<String, ?> params) {
        int page = Math.max(0, CloudStandIn.num(p(params, "pageNum"), 0));
        int size = Math.max(1, CloudStandIn.num(p(params, "pageSize"), 20));
        JsonArray tiles = new JsonArray();
        CloudStandIn.Customer c = CloudStandIn.caller(params);
        synchronized (CloudStandIn.class) {
            List<JsonObject> list = c == null ? new java.util.ArrayList<JsonObject>() : CloudStandIn.favourites(c, p(params, "contentType"));
            for (int i = page * size; i < list.size() && tiles.size() < size; i++) {
                JsonObject r = list.get(i);
                JsonObject t = byId("tiles", String.valueOf(CloudStandIn.field(r, "program_id")));
                JsonObject x = t != null ? tile(t) : r.deepCopy();
                x.addProperty("typeCode", CloudStandIn.field(r, "contentType"));
                tiles.add(x);
            }
        }
        return oneColumn(tiles, "").toString();
    }

    /** Search-box hints: hot words, or skill names when skills are asked for. */
    public static String launcherWord(Map<String, ?> params) {
        JsonArray names = new JsonArray();
        if (selected(params).contains(2)) {
            for (JsonElement e : CloudStandIn.catalogueArray("tiles")) {
                if (childType(e.getAsJsonObject()) == 2) {
                    names.add(CloudStandIn.field(e.getAsJsonObject().getAsJsonObject("showInfo"), "title"));
                }
            }
        } else {
            names = CloudStandIn.catalogueArray("hotWords");
        }
        JsonObject o = ok();
        o.add("objNameList", names);
        return o.toString();
    }

    /** Hot words; with a keyWord, the catalogue titles containing it (suggestions). */
    public static String hotWord(Map<String, ?> params) {
        String key = p(params, "keyWord");
        JsonArray words = new JsonArray();
        if (key.isEmpty()) {
            for (JsonElement w : CloudStandIn.parse(launcherWord(params)).getAsJsonObject().getAsJsonArray("objNameList")) {
                words.add(word(w.getAsString()));
            }
        } else {
            for (JsonObject t : search(key, null)) {
                if (selected(params).contains(childType(t))) {
                    words.add(word(CloudStandIn.field(t.getAsJsonObject("showInfo"), "title")));
                }
            }
        }
        JsonObject o = ok();
        o.addProperty("total", words.size());
        o.add("hotWordList", words);
        return o.toString();
    }

    private static JsonObject word(String w) {
        JsonObject o = new JsonObject();
        o.addProperty("productCode", "19");
        o.addProperty("wordName", w);
        return o;
    }

    /** Child type of a tile in search: 0 programs, 1 radio, 2 skills, -1 not searchable. */
    private static int childType(JsonObject t) {
        String type = CloudStandIn.field(t, "typeCode");
        return "19005".equals(type) ? 1 : "19002".equals(type) ? 2
                : type.startsWith("1900") && !"19007".equals(type) ? 0 : -1;
    }

    /** The child types a request asks for (objtypeSelect "0,1" or "2"). */
    private static java.util.List<Integer> selected(Map<String, ?> params) {
        java.util.List<Integer> types = new java.util.ArrayList<>();
        for (String x : (p(params, "objtypeSelect").isEmpty() ? "0,1" : p(params, "objtypeSelect")).split(",")) {
            types.add(CloudStandIn.num(x, -1));
        }
        return types;
    }

    /** Tiles whose title, performer or key words contain the key, of one child type (null: any). */
    private static java.util.List<JsonObject> search(String key, Integer childType) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : CloudStandIn.catalogueArray("tiles")) {
            JsonObject t = e.getAsJsonObject();
            int child = childType(t);
            String text = CloudStandIn.field(t.getAsJsonObject("showInfo"), "title") + " "
                    + CloudStandIn.field(t.getAsJsonObject("showInfo"), "subTitle") + " " + CloudStandIn.field(t, "keywords");
            if (child >= 0 && (childType == null || childType == child) && !key.isEmpty() && text.contains(key)) {
                found.add(t);
            }
        }
        return found;
    }

    private static JsonObject item(JsonObject t) {
        JsonObject i = new JsonObject();
        JsonObject aivb = t.has("aivbInfo") ? t.getAsJsonObject("aivbInfo") : new JsonObject();
        i.addProperty("mediaId", CloudStandIn.field(t, "id"));
        i.addProperty("mediaTitle", CloudStandIn.field(t.getAsJsonObject("showInfo"), "title"));
        i.addProperty("poster", CloudStandIn.field(t.getAsJsonObject("showInfo"), "frontPic"));
        i.addProperty("performer", CloudStandIn.field(aivb, "performer"));
        i.addProperty("sourceId", CloudStandIn.field(aivb, "sourceId"));
        i.addProperty("providerId", CloudStandIn.field(aivb, "providerId"));
        JsonObject act = aivb.has("activityInfo") ? aivb.getAsJsonObject("activityInfo") : null;
        i.add("voiceExamples", act != null && act.has("voiceExamples") ? act.get("voiceExamples") : new JsonArray());
        return i;
    }

    public static String firstResult(Map<String, ?> params) {
        String key = p(params, "keyWord");
        JsonArray groups = new JsonArray();
        String[] names = {"节目", "电台", "技能"};
        for (int child : selected(params)) {
            if (child < 0 || child > 2) {
                continue;
            }
            java.util.List<JsonObject> found = search(key, child);
            if (found.isEmpty()) {
                continue;
            }
            JsonArray data = new JsonArray();
            for (JsonObject t : found) {
                data.add(item(t));
            }
            JsonObject g = new JsonObject();
            g.addProperty("appType", 8);
            g.addProperty("appName", names[child]);
            g.addProperty("objChildType", child);
            g.addProperty("total", found.size());
            g.add("data", data);
            groups.add(g);
        }
        JsonObject o = ok();
        o.add("searchResultList", groups);
        return o.toString();
    }

    /** One result tab (objChildType), paged by page (from 1) and pageSize. */
    public static String tabResult(Map<String, ?> params) {
        java.util.List<JsonObject> found = search(p(params, "keyWord"), CloudStandIn.num(p(params, "objChildType"), 0));
        int page = Math.max(1, CloudStandIn.num(p(params, "page"), 1));
        int size = Math.max(1, CloudStandIn.num(p(params, "pageSize"), 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && list.size() < size; i++) {
            list.add(item(found.get(i)));
        }
        JsonObject o = ok();
        o.addProperty("total", found.size());
        o.add("searchResultList", list);
        return o.toString();
    }

    /** Voice abilities of the device types in "conditions" (["type[-subType]", ...]): power on/off. */
    public static String abilityList(Map<String, ?> params) {
        JsonArray list = new JsonArray();
        JsonElement codes = CloudStandIn.parse(p(params, "conditions"));
        int n = 0;
        for (JsonElement code : codes != null && codes.isJsonArray() ? codes.getAsJsonArray() : new JsonArray()) {
            JsonArray abilities = new JsonArray();
            for (String verb : new String[]{"打开", "关闭"}) {
                JsonObject a = new JsonObject();
                a.addProperty("abilityId", ++n);
                a.addProperty("abilityName", verb);
                a.addProperty("abilityIcon", "");
                JsonArray ex = new JsonArray();
                ex.add(verb + "设备");
                a.add("voiceExamples", ex);
                JsonArray dyn = new JsonArray();
                dyn.add(verb + "[%s]");
                a.add("dynamicsVoiceExamples", dyn);
                abilities.add(a);
            }
            JsonObject type = new JsonObject();
            type.addProperty("deviceTypeCode", code.getAsString());
            type.add("shDeviceAbilitys", abilities);
            JsonObject ability = new JsonObject();
            ability.add("deviceTypeAbility", type);
            list.add(ability);
        }
        JsonObject o = ok();
        o.add("abilitys", list);
        return o.toString();
    }

    /** An upload slot for a file (object id + URL on the loopback file store). */
    public static String fileRequrl(Map<String, ?> params) {
        JsonObject d = new JsonObject();
        String id = "obj" + CloudStandIn.nextId();
        d.addProperty("objectId", id);
        d.addProperty("url", "http://127.0.0.1:" + com.zalmevik.ngxpushstream.Impl.NgxPushServer.start() + "/ess/" + id);
        d.addProperty("callback", "");
        d.addProperty("errorCode", 0);
        JsonObject o = ok();
        o.add("data", d);
        return o.toString();
    }

    /**
     * QQ music play URLs for the songs asked for (thirdId, or thirdIds "[a, b]"): a free song's
     * details; a paid song is refused, as nobody here is a paying member (in a list, its place
     * stays empty).
     */
    public static String playUrl(Map<String, ?> params) {
        JsonObject o = ok();
        String ids = p(params, "thirdIds");
        if (ids.isEmpty()) {
            JsonObject song = freeSong(p(params, "thirdId"));
            if (song == null) {
                o.addProperty("resultCode", 1);
                o.addProperty("errorCode", 201019);
                o.addProperty("errorMsg", "no playable song: paid or unknown");
            } else {
                o.add("playUrl", song);
            }
            return o.toString();
        }
        JsonArray urls = new JsonArray();
        for (String id : ids.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            JsonObject song = freeSong(id);
            urls.add(song != null ? song : new JsonObject());
        }
        o.add("playUrls", urls);
        return o.toString();
    }

    /** A free QQ song of the catalogue as a play URL answer carries it; null for a paid or unknown one (the speaker plays none). */
    public static JsonObject freeSong(String id) {
        for (JsonElement e : CloudStandIn.catalogueArray("qqSongs")) {
            JsonObject s = e.getAsJsonObject();
            if (id.equals(CloudStandIn.field(s, "id")) && !s.get("paid").getAsBoolean()) {
                JsonObject info = s.deepCopy();
                info.remove("paid");
                JsonObject song = new JsonObject();
                song.add("extendedInfo", info);
                return song;
            }
        }
        return null;
    }

    /** Answer for a GET on the maker's hosts (layout API, media details, radio category); null when unknown. */
    public static String byUrl(String url, Map<String, ?> params) {
        if (url == null) {
            return null;
        }
        if (url.contains("secondParams")) {
            return secondParams(params);
        }
        if (url.contains("itemInfos")) {
            return itemInfos(params);
        }
        if (url.contains("categoryFirstResult")) {
            return category(params);
        }
        return null;
    }

    /**
     * Media details for [{id[, detailId]}]: the album tile, or the tile a track id belongs to; with
     * a detailId (the track's place from 0, as the speaker reports it) the album's track there.
     */
    private static String itemInfos(Map<String, ?> params) {
        JsonArray medias = new JsonArray();
        JsonElement req = CloudStandIn.parse(p(params, "medias"));
        if (req != null && req.isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray()) {
                long id = e.isJsonObject() ? CloudStandIn.num(CloudStandIn.field(e.getAsJsonObject(), "id"), 0) : 0;
                String place = e.isJsonObject() ? CloudStandIn.field(e.getAsJsonObject(), "detailId") : null;
                JsonObject t = byId("tiles", String.valueOf(id));
                if (t == null) {
                    t = byId("tiles", String.valueOf(id / 100));
                }
                if (t != null && place != null && t.has("tracks")) {
                    int k = CloudStandIn.num(place, 0) + 1;
                    JsonObject track = tile(t);
                    track.addProperty("id", id * 100 + k);
                    track.addProperty("typeCode", "19009");
                    track.getAsJsonObject("showInfo").addProperty("title", CloudStandIn.field(t.getAsJsonObject("showInfo"), "title") + " 第" + k + "集");
                    medias.add(track);
                } else if (t != null) {
                    medias.add(tile(t));
                }
            }
        }
        JsonObject o = ok();
        o.add("medias", medias);
        return o.toString();
    }

    /** A radio category (a tile naming its stations): the stations, paged by pageNum (from 1) and pageSize. */
    private static String category(Map<String, ?> params) {
        int page = Math.max(1, CloudStandIn.num(p(params, "pageNum"), 1));
        int size = Math.max(1, CloudStandIn.num(p(params, "pageSize"), 30));
        JsonObject category = byId("tiles", p(params, "categoryId"));
        JsonArray stations = category != null && category.has("stations") ? category.getAsJsonArray("stations") : new JsonArray();
        JsonArray tiles = new JsonArray();
        for (int i = (page - 1) * size; i < stations.size() && tiles.size() < size; i++) {
            JsonObject t = byId("tiles", stations.get(i).getAsString());
            if (t != null) {
                tiles.add(tile(t));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("searchWoeds", "");
        result.addProperty("searchCategoryId", p(params, "categoryId"));
        result.addProperty("voiceTip", "");
        String title = category != null ? CloudStandIn.field(category.getAsJsonObject("showInfo"), "title") : "电台";
        result.add("columns", oneColumn(tiles, title).get("columns"));
        JsonObject info = new JsonObject();
        info.addProperty("title", title);
        info.addProperty("bgPic", "");
        info.addProperty("shapeStyle", 0);
        info.add("searchResult", result);
        JsonObject o = ok();
        o.add("categoryInfo", info);
        return o.toString();
    }
}
