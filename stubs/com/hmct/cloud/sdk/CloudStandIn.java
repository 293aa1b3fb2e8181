// Stand-in for the maker's cloud servers (account, content/catalogue, VIP favourites, relation,
// home/device cloud): one in-process memory shared by every cloud SDK stand-in. Catalogue content
// comes from catalogue.json beside this class. reset() gives tests a clean cloud.
package com.hmct.cloud.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CloudStandIn {
    public static final Gson GSON = new Gson();
    /** Token lifetime handed out at sign-on, in seconds. */
    public static final int TOKEN_LIFE = 7 * 24 * 3600;

    private static JsonObject catalogue;

    /** Signed-on customer (the stand-in signs in whoever asks). */
    public static final class Customer {
        public int customerId;
        public int subscriberId;
        public String loginName;
        public String nickName;
        public String mobilePhone;
        public String email = "";
        public String picUrl = "";
        public String password = "";
        public String birth = "";
        public String gender = "0";
    }

    private static final Map<String, Customer> customers = new LinkedHashMap<>();
    private static final Map<String, Customer> tokens = new HashMap<>();
    private static final Map<String, Customer> refreshTokens = new HashMap<>();
    /** VIP favourite records by customerId/contentType, newest first. */
    private static final Map<String, List<JsonObject>> favourites = new LinkedHashMap<>();
    /** Baby/relation records (relationList / relationSave). */
    private static final List<JsonObject> relations = new ArrayList<>();
    /** Third-party (QQ music) bindings by thirdType. */
    private static final Map<String, JsonObject> thirdBinds = new HashMap<>();
    private static int nextId = 1000;

    private CloudStandIn() {
    }

    /** Forgets everything the cloud learnt (accounts, tokens, favourites, homes, devices, speaker). */
    public static synchronized void reset() {
        customers.clear();
        tokens.clear();
        refreshTokens.clear();
        favourites.clear();
        relations.clear();
        thirdBinds.clear();
        nextId = 1000;
        com.zalmevik.smarthome.sdk.service.WgApiService.resetCloud();
        com.zalmevik.smarthome.sdk.SpeakerStandIn.reset();
        com.hmct.account.aidl.HmctAccountStandIn.reset();
        Iot.reset();
    }

    public static synchronized int nextId() {
        return ++nextId;
    }

    // ---------------------------------------------------------------- account

    /** Signs on (creating on first use) the customer with this login name. */
    public static synchronized Customer signOn(String loginName) {
        if (loginName == null || loginName.isEmpty()) {
            loginName = "13800000000";
        }
        Customer c = customers.get(loginName);
        if (c == null) {
            c = new Customer();
            c.customerId = 20000 + customers.size() + 1;
            c.subscriberId = 30000 + customers.size() + 1;
            c.loginName = loginName;
            c.nickName = loginName;
            c.mobilePhone = loginName.matches("\\d{11}") ? loginName : "";
            customers.put(loginName, c);
        }
        return c;
    }

    /** A new token pair for the customer: [token, refreshToken]. */
    public static synchronized String[] issueTokens(Customer c) {
        String token = "tk" + UUID.randomUUID().toString().replace("-", "");
        String refresh = "rt" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, c);
        refreshTokens.put(refresh, c);
        return new String[]{token, refresh};
    }

    public static synchronized Customer byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static synchronized Customer byRefreshToken(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.get(refreshToken);
    }

    public static synchronized void dropToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** The customer a request speaks for (its accessToken); null when the token is unknown. */
    public static synchronized Customer caller(Map<String, ?> params) {
        return params == null ? null : byToken(str(params.get("accessToken")));
    }

    public static synchronized Customer byId(int customerId) {
        for (Customer x : customers.values()) {
            if (x.customerId == customerId) {
                return x;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- favourites (VIP)

    /**
     * The customer's favourite records of one contentType (the live list). The programmes (19006)
     * and the collected albums (19009) are one list: a query, upload or delete under either finds
     * the same records, and each record keeps its own contentType.
     */
    public static synchronized List<JsonObject> favourites(Customer c, String contentType) {
        String key = c.customerId + "/" + ("19009".equals(contentType) ? "19006" : contentType);
        List<JsonObject> list = favourites.get(key);
        if (list == null) {
            list = new ArrayList<>();
            favourites.put(key, list);
        }
        return list;
    }

    public static synchronized List<JsonObject> relations() {
        return relations;
    }

    public static synchronized Map<String, JsonObject> thirdBinds() {
        return thirdBinds;
    }

    // ---------------------------------------------------------------- catalogue

    /** The catalogue data file (tabs, side bars, columns, items, hot words). */
    public static synchronized JsonObject catalogue() {
        if (catalogue == null) {
            try (Reader r = new InputStreamReader(
                    CloudStandIn.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
                catalogue = new JsonParser().parse(r).getAsJsonObject();
            } catch (Exception e) {
                catalogue = new JsonObject();
            }
        }
        return catalogue;
    }

    public static JsonArray catalogueArray(String name) {
        JsonElement e = catalogue().get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---------------------------------------------------------------- helpers

    public static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    public static int num(Object o, int def) {
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String field(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    /** Parses JSON text leniently; null when it is not JSON. */
    public static JsonElement parse(String json) {
        try {
            return json == null ? null : new JsonParser().parse(json);
        } catch (Exception e) {
            return null;
        }
    }
}
