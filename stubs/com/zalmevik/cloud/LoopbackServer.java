// Stand-in for the maker's web servers the app calls over plain HTTP by host name
// (api.cloud.example: /ir/ infrared device registry, /voice/third/ third-party smart-home platforms,
// /ess/ the object store recordings are uploaded to)
// and for the speaker's IR socket (TCP 50002 on HOST, which sends the test keys as infrared).
// Also the IoT cloud's partner platforms' own sign-in pages (catalogue.json partners' authorizeURL).
// Also the speaker firmware's upgrade service (api.upgrade.example /upgrade/check_version, reached by
// the "upgrade.check.server" setting): the newest firmware is the one SpeakerStandIn reports.
// Also the dialogue-log service (DOMAI_SESSION /aicloud_d1/api/dialquery): AES-sealed queries with
// the key of the "session.aes.key" setting, answered from dialogues.json (records by device id).
// Also the app's self-upgrade server (upgrade.service.example, SelfUpgrader's "selfupgrade.server"):
// the strategy offers the newest release of selfupgrade.json when it is newer than the caller's
// versionCode, and /selfupgrade/package/ serves that release's package.
// Also the pay server (pay.service.example /pay/, HisensePayService's "pay.server" setting): it checks
// an app's payment signature with the key payapps.json registers for it, answers an order upload with
// the platform's order (WeChat or Alipay) and holds no pay cards; no payment ever completes.
// start() runs the HTTP server and the IR socket on loopback and sets http.proxyHost/http.proxyPort, so okhttp and
// HttpURLConnection send every http:// request here; the server answers by Host + path.
// Platforms come from platforms.json beside this class; what a caller uploads is kept in memory.
package com.zalmevik.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.sessionlog.SessionListFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.Kookong;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.service.WgApiService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LoopbackServer {
    public static final String API_HOST = "api.cloud.example";
    public static final int IR_PORT = 50002;
    /**
     * This process's own loopback address (Linux answers all of 127.0.0.0/8), from its process id: the
     * speaker's and TV's stand-ins serve the ports the code names there, so two test processes never share one.
     */
    public static final String HOST = "127." + (ProcessHandle.current().pid() >> 16 & 255) + "."
            + (ProcessHandle.current().pid() >> 8 & 255) + "." + (ProcessHandle.current().pid() & 255);
    /** The speaker firmware's upgrade service (SoundBoxFragment's "upgrade.check.server" setting). */
    public static final String UPGRADE_HOST = "api.upgrade.example";
    /** The app's self-upgrade server (SelfUpgrader's default "selfupgrade.server"). */
    public static final String SELF_UPGRADE_HOST = "upgrade.service.example";
    private static JsonObject releases;
    /** The pay server (HisensePayService's "pay.server" setting). */
    public static final String PAY_HOST = "pay.service.example";
    private static JsonObject payApps;
    private static final Map<String, byte[]> packages = new HashMap<>();
    private static int port;
    private static JsonArray platforms;
    private static JsonObject dialogues;
    /** /ir/ devices by deviceId: {wifiId, deviceTypeId, brandId, remoteId, remoteController, channelListId, channelInfo}. */
    private static final Map<String, JsonObject> irDevices = new HashMap<>();
    /** Per customer: the home set by setHome ("homeid") and granted platforms (code -> discover state). */
    private static final Map<CloudStandIn.Customer, JsonObject> third = new HashMap<>();
    /** The object store's files by objectId (/ess/). */
    private static final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** What the speaker's IR socket received: "freq?pulse" bursts and "end". */
    private static final List<String> irReceived = Collections.synchronizedList(new ArrayList<String>());

    private LoopbackServer() {
    }

    /** Starts the servers once (later calls only return the port) and points http:// at them. */
    public static synchronized int start() {
        if (port == 0) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", LoopbackServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(LoopbackServer::daemon));
                server.start();
                port = server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            try {
                ServerSocket ir = new ServerSocket(IR_PORT, 5, InetAddress.getByName(HOST));
                daemon(() -> acceptIr(ir)).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static List<String> irReceived() {
        return irReceived;
    }

    public static synchronized JsonObject irDevice(String deviceId) {
        return irDevices.get(deviceId);
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "loopback");
        t.setDaemon(true);
        return t;
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
        String path = uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        if (API_HOST.equals(host) && path.startsWith("/ess/")) {
            fileStore(ex, path.substring(5));
            return;
        }
        if (SELF_UPGRADE_HOST.equals(host) && path.startsWith("/selfupgrade/package/")) {
            selfUpgradePackage(ex, path.substring(21));
            return;
        }
        String body = read(ex.getRequestBody());
        String answer = null;
        String type = "application/json; charset=utf-8";
        if (API_HOST.equals(host) && path.startsWith("/ir/")) {
            answer = ir(path.substring(4), q, body);
        } else if (API_HOST.equals(host) && path.startsWith("/voice/third/Oauth/authorize")) {
            // the platform's sign-in page: whoever opens it authorizes; its link goes to the callback
            answer = "<html><body><a href=\"http://" + API_HOST + "/voice/third/Oauth/callback?platformcode="
                    + q.get("platformcode") + "&code=" + System.nanoTime() + "\">授权</a></body></html>";
            type = "text/html; charset=utf-8";
        } else if (partnerAuthorize(host, path) != null) {
            // a partner platform's own sign-in page (its authorizeURL): its link goes to its redirectURL
            JsonObject pt = partnerAuthorize(host, path);
            answer = "<html><body><a href=\"" + CloudStandIn.field(pt, "redirectURL") + "?"
                    + CloudStandIn.field(pt, "codeTrimParamName") + "=" + System.nanoTime() + "\">授权</a></body></html>";
            type = "text/html; charset=utf-8";
        } else if (API_HOST.equals(host) && path.startsWith("/voice/third/shop")) {
            // the platform's shop page: its devices
            JsonObject pf = platform(q.get("platformcode"));
            answer = "<html><body>" + (pf == null ? "" : pf.get("devices").toString()) + "</body></html>";
            type = "text/html; charset=utf-8";
        } else if (UPGRADE_HOST.equals(host) && path.equals("/upgrade/check_version")) {
            answer = checkVersion(query(body).get("currentVersion"));
        } else if (SELF_UPGRADE_HOST.equals(host) && path.equals("/selfupgrade/strategy")) {
            answer = selfUpgradeStrategy(q.get("packageName"), num(q.get("versionCode")));
        } else if (PAY_HOST.equals(host) && path.startsWith("/pay/")) {
            answer = pay(path.substring(5), query(body));
            type = "text/xml; charset=utf-8";
        } else if (path.equals("/aicloud_d1/api/dialquery")) {
            answer = dialogues(query(body).get("params"));
            type = "text/plain; charset=utf-8";
        } else if (API_HOST.equals(host) && path.startsWith("/voice/third/")) {
            String token = path.contains("/Oauth/callback") ? q.get("accessToken") : ex.getRequestHeaders().getFirst("accessToken");
            answer = third(path.substring(13), token, body.isEmpty() ? q : json(body));
        }
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * /ess/<objectId>: the cloud's object store. A multipart POST keeps its "file" part when its objectId and
     * oauthToken match a CommObjStore slot of that customer, and notes the file's URL on the slot; GET returns it.
     */
    private static void fileStore(HttpExchange ex, String objectId) throws IOException {
        byte[] out = files.get(objectId);
        if (!"GET".equals(ex.getRequestMethod())) {
            String raw = new String(bytes(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> parts = new HashMap<>();
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (h > 0 && n > 0 && part.endsWith("\r\n")) {
                    parts.put(part.substring(n + 6, part.indexOf('"', n + 6)), part.substring(h + 4, part.length() - 2));
                }
            }
            JsonObject slot = null;
            CloudStandIn.Customer c = CloudStandIn.byToken(parts.get("oauthToken"));
            synchronized (CloudStandIn.class) {
                for (JsonObject r : c == null ? new ArrayList<JsonObject>() : CloudStandIn.favourites(c, "CommObjStore")) {
                    if (r.has("taskInfo") && objectId.equals(CloudStandIn.field(r.getAsJsonObject("taskInfo"), "objectId"))) {
                        slot = r;
                    }
                }
                if (slot != null && parts.containsKey("file") && objectId.equals(parts.get("objectId"))) {
                    files.put(objectId, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
                    slot.addProperty("url", "http://" + API_HOST + "/ess/" + objectId);
                } else {
                    slot = null;
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("status", slot != null ? 0 : 1);
            r.addProperty("checksum", slot != null ? Integer.toHexString(java.util.Arrays.hashCode(files.get(objectId))) : "");
            JsonObject o = new JsonObject();
            o.add("response", r);
            out = o.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length);
        if (out != null) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    public static byte[] file(String objectId) {
        return files.get(objectId);
    }

    /** /ir/: devices are registered in the home cloud (WgApiService) so they can be bound later. */
    private static synchronized String ir(String call, Map<String, String> q, String body) {
        HiSDKInfo info = new HiSDKInfo();
        info.setToken(q.get("accessToken"));
        if ("addDevice".equals(call)) {
            int type = num(q.get("deviceTypeId"));
            // the home cloud keeps the device's type code (Kookong type 2 = TV -> "040")
            String answer = new WgApiService(info).addDevice(num(Kookong.getDeviceTypeCode(type)), num(q.get("brandId")));
            JsonObject r = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("response");
            if (r.has("deviceId")) {
                // listed in homes by its type code alone, as the app's device codes have it ("040", "03a")
                WgApiService.register(r.get("wifiId").getAsString(), Kookong.getDeviceTypeCode(type), "");
                JsonObject d = new JsonObject();
                d.add("wifiId", r.get("wifiId"));
                d.addProperty("deviceTypeId", type);
                d.addProperty("brandId", num(q.get("brandId")));
                irDevices.put(r.get("deviceId").getAsString(), d);
            }
            return answer;
        }
        Map<String, String> b = json(body);
        JsonObject d = irDevices.get(b.get("deviceId"));
        JsonObject r = new JsonObject();
        if (CloudStandIn.byToken(q.get("accessToken")) == null) {
            return result(r, 1, "token invalid");
        } else if (d == null) {
            return result(r, 1, "device not registered");
        } else if ("uploadTvChannel".equals(call)) {
            d.addProperty("channelListId", b.get("channelListId"));
            d.addProperty("channelInfo", b.get("channelInfo"));
            return result(r, 0, "");
        } else if ("uploadRemote".equals(call)) {
            String wifiId = d.get("wifiId").getAsString();
            String answer = new WgApiService(info).uploadRemote(b.get("remoteController"), num(b.get("remoteId")), wifiId);
            d.addProperty("remoteId", num(b.get("remoteId")));
            d.addProperty("remoteController", b.get("remoteController"));
            return answer;
        }
        return null;
    }

    private static String result(JsonObject r, int code, String desc) {
        r.addProperty("resultCode", code);
        r.addProperty("desc", desc);
        JsonObject o = new JsonObject();
        o.add("response", r);
        return o.toString();
    }

    /** /voice/third/: platform list and detail with the caller's grant state, grant, discover, home. */
    private static synchronized String third(String call, String token, Map<String, String> p) {
        CloudStandIn.Customer c = CloudStandIn.byToken(token);
        JsonObject o = new JsonObject();
        if (c == null) {
            o.addProperty("resultCode", 1);
            o.addProperty("desc", "token invalid");
            return o.toString();
        }
        JsonObject mine = third.get(c);
        if (mine == null) {
            mine = new JsonObject();
            mine.add("grants", new JsonObject());
            third.put(c, mine);
        }
        JsonObject grants = mine.getAsJsonObject("grants");
        String code = p.get("platformcode");
        JsonObject platform = platform(code);
        int rc = 0;
        if ("getPlatform".equals(call)) {
            JsonArray list = new JsonArray();
            for (JsonElement e : platforms()) {
                JsonObject x = new JsonObject();
                for (String k : new String[]{"platformcode", "platformname", "brandpicurl", "synopsisinfo"}) {
                    x.add(k, e.getAsJsonObject().get(k));
                }
                x.add("appKey", e.getAsJsonObject().get("appkey"));
                x.addProperty("authorizationstatus", grants.has(x.get("platformcode").getAsString()) ? "0" : "1");
                list.add(x);
            }
            o.add("platformList", list);
        } else if ("setHome".equals(call)) {
            mine.addProperty("homeid", p.get("homeid"));
        } else if (platform == null) {
            rc = 1;
        } else if ("getPlatformDetail".equals(call)) {
            JsonObject x = platform.deepCopy();
            x.remove("devices");
            JsonObject g = grants.getAsJsonObject(code);
            x.addProperty("authorizationstatus", g != null ? "0" : "1");
            x.addProperty("oauthurl", "http://" + API_HOST + "/voice/third/Oauth/authorize?platformcode=" + code);
            if (g != null && g.has("discoverlastdate")) {
                x.add("discoverlastdate", g.get("discoverlastdate"));
                x.add("discoverresult", g.get("discoverresult"));
            }
            o.add("platformDetail", x);
        } else if (call.startsWith("Oauth/callback")) {
            grants.add(code, new JsonObject());
        } else if (!grants.has(code)) {
            rc = 1;                                           // cancel or discover need a grant
        } else if ("cancelGrant".equals(call)) {
            grants.remove(code);
            homeDevices(token, mine, platform, false);            // the platform's devices leave the home
        } else if ("discover".equals(call)) {
            JsonObject g = grants.getAsJsonObject(code);
            g.addProperty("discoverlastdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            g.addProperty("discoverresult", "发现" + platform.getAsJsonArray("devices").size() + "个设备");
            rc = homeDevices(token, mine, platform, true) ? 0 : 1;  // and go into the home set by setHome
        } else {
            return null;
        }
        o.addProperty("resultCode", rc);
        o.addProperty("desc", rc == 0 ? "" : "platform not granted");
        return o.toString();
    }

    /** Binds the platform's devices into (or frees them from) the caller's home set by setHome. */
    private static boolean homeDevices(String token, JsonObject mine, JsonObject platform, boolean bind) {
        if (!mine.has("homeid")) {
            return false;
        }
        HiSDKInfo info = new HiSDKInfo();
        info.setToken(token);
        WgApiService cloud = new WgApiService(info);
        long home = Long.parseLong(mine.get("homeid").getAsString());
        boolean ok = true;
        for (JsonElement e : platform.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            String wifiId = platform.get("platformcode").getAsString() + "-" + d.get("id").getAsString();
            if (bind) {
                WgApiService.register(wifiId, d.get("type").getAsString(), "");
                ok &= cloud.createDeviceBind(wifiId, wifiId, home, d.get("name").getAsString(), "").getStatus().equals("0");
            } else {
                cloud.delDeviceFromHome(home, wifiId);
            }
        }
        return ok;
    }

    /** The partner (catalogue.json "partners") whose authorizeURL is this host and path. */
    private static JsonObject partnerAuthorize(String host, String path) {
        for (JsonElement e : CloudStandIn.catalogueArray("partners")) {
            URI u = URI.create(String.valueOf(CloudStandIn.field(e.getAsJsonObject(), "authorizeURL")));
            if (host.equals(u.getHost()) && path.equals(u.getPath())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject platform(String code) {
        for (JsonElement e : platforms()) {
            if (e.getAsJsonObject().get("platformcode").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static synchronized JsonArray platforms() {
        if (platforms == null) {
            platforms = JsonParser.parseReader(new InputStreamReader(
                    LoopbackServer.class.getResourceAsStream("platforms.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        }
        return platforms;
    }

    /** One page of the device's dialogues: params = AES(JSON {deviceid, size, start = page number}). */
    private static String dialogues(String params) {
        String key = System.getProperty(SessionListFragment.AES_KEY_PROPERTY);
        try {
            JsonObject q = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, key, params)).getAsJsonObject();
            int size = q.get("size").getAsInt();
            JsonArray all = dialogues().getAsJsonArray(q.get("deviceid").getAsString());
            JsonArray page = new JsonArray();
            for (int i = q.get("start").getAsInt() * size; all != null && i < all.size() && page.size() < size; i++) {
                page.add(all.get(i));
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", 0);
            o.addProperty("count", all == null ? 0 : all.size());
            o.add("diallist", page);
            return aes(Cipher.ENCRYPT_MODE, key, o.toString());
        } catch (Exception e) {
            return null;                                      // not sealed with the service's key
        }
    }

    private static String aes(int mode, String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return mode == Cipher.ENCRYPT_MODE
                ? java.util.Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                : new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static synchronized JsonObject dialogues() {
        if (dialogues == null) {
            dialogues = JsonParser.parseReader(new InputStreamReader(
                    LoopbackServer.class.getResourceAsStream("dialogues.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return dialogues;
    }

    // ------------------------------------------------------------------ self upgrade

    /** The newest release held for the package, or updateFlag 0 when the caller has it (or none is held). */
    private static String selfUpgradeStrategy(String packageName, int versionCode) {
        JsonObject r = release(packageName);
        JsonObject o = new JsonObject();
        if (r == null || r.get("versionCode").getAsInt() <= versionCode) {
            o.addProperty("targetVerCode", versionCode);
            o.addProperty("updateFlag", 0);
            return o.toString();
        }
        int code = r.get("versionCode").getAsInt();
        o.addProperty("targetVerCode", code);
        o.add("targetVerName", r.get("versionName"));
        o.add("updateFlag", r.get("updateFlag"));
        o.addProperty("ruleId", packageName + "-" + code);
        o.addProperty("apkSize", selfUpgradePackage(packageName + "-" + code + ".apk").length);
        o.add("describe", r.get("describe"));
        o.addProperty("apkUrl", "http://" + SELF_UPGRADE_HOST + "/selfupgrade/package/" + packageName + "-" + code + ".apk");
        return o.toString();
    }

    private static void selfUpgradePackage(HttpExchange ex, String name) throws IOException {
        byte[] out = selfUpgradePackage(name);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    /** "<package>-<versionCode>.apk" of a held release: a zip naming the release, filled up to its size. */
    private static synchronized byte[] selfUpgradePackage(String name) {
        int dash = name.lastIndexOf('-');
        JsonObject r = dash < 0 ? null : release(name.substring(0, dash));
        if (r == null || !name.equals(name.substring(0, dash) + "-" + r.get("versionCode").getAsInt() + ".apk")) {
            return null;
        }
        if (!packages.containsKey(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("release.txt"));
                zip.write((name.substring(0, dash) + " " + r.get("versionName").getAsString()).getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new java.util.zip.ZipEntry("payload"));
                byte[] fill = new byte[r.get("size").getAsInt()];
                new java.util.Random(r.get("versionCode").getAsInt()).nextBytes(fill);
                zip.write(fill);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            packages.put(name, bytes.toByteArray());
        }
        return packages.get(name);
    }

    private static synchronized JsonObject release(String packageName) {
        if (releases == null) {
            releases = JsonParser.parseReader(new InputStreamReader(
                    LoopbackServer.class.getResourceAsStream("selfupgrade.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return packageName == null ? null : releases.getAsJsonObject(packageName);
    }

    // ------------------------------------------------------------------ pay server

    /** md5Verification, uploadTradeInfo and getCardPayInfo of a signed-in customer's app, as XML replies. */
    private static synchronized String pay(String action, Map<String, String> f) {
        if (CloudStandIn.byToken(f.get("token")) == null) {
            return payReply("202012", "token invalid", "");
        }
        boolean verify = "md5Verification".equals(action);
        String pkg = verify ? com.zalmevik.hiphone.payment.security.EncryptUtils.AESDecrypt(f.get("packageName")) : f.get("packageName");
        if (payApps == null) {
            payApps = JsonParser.parseReader(new InputStreamReader(
                    LoopbackServer.class.getResourceAsStream("payapps.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject app = pkg == null ? null : payApps.getAsJsonObject(pkg);
        if (app == null) {
            return payReply("300001", "应用未注册支付", "");
        }
        String key = app.get("paymentMD5").getAsString();
        String trade = String.valueOf(f.get("outTradeNo"));
        if (verify) {
            return payReply(null, null, "<verifyResult>" + (md5(pkg + key).equalsIgnoreCase(f.get("sign")) ? "success" : "fail") + "</verifyResult>");
        } else if ("getCardPayInfo".equals(action)) {
            return payReply("300004", "充值卡无效", "");    // the stand-in holds no cards
        } else if (!"uploadTradeInfo".equals(action)) {
            return null;
        } else if (trade.isEmpty() || trade.length() > 32 || !String.valueOf(f.get("totalFee")).matches("\\d+(\\.\\d{1,2})?")) {
            return payReply("300002", "订单信息有误", "");
        }
        String id = f.get("payInfoId") != null ? f.get("payInfoId") : "pi" + CloudStandIn.nextId();
        String access;
        if ("2".equals(f.get("payPlatform"))) {                // the WeChat order the phone's WeChat would pay
            Map<String, String> req = new java.util.TreeMap<>();
            req.put("appid", app.get("wechatAppId").getAsString());
            req.put("partnerid", "standin");
            req.put("prepayid", "wx" + id);
            req.put("package", "Sign=WXPay");
            req.put("noncestr", Long.toHexString(System.nanoTime()));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("sign", md5(com.zalmevik.hiphone.payment.xmlparser.ChcaXmlParser.getSignDataWX(req) + "&key=" + key).toUpperCase());
            access = new com.google.gson.Gson().toJson(req);
        } else if ("1".equals(f.get("payPlatform"))) {         // the Alipay order string
            access = "out_trade_no=\"" + trade + "\"&subject=\"" + f.get("productname") + "\"&total_fee=\"" + f.get("totalFee") + "\"";
            access += "&sign=\"" + md5(access + key) + "\"";
        } else {
            return payReply("300003", "不支持的支付方式", "");
        }
        return payReply(null, null, "<payInfoId>" + id + "</payInfoId><platFormAccessUrl>"
                + com.zalmevik.hiphone.payment.security.EncryptUtils.AESEncrypt(access) + "</platFormAccessUrl>");
    }

    private static String payReply(String errorCode, String desc, String fields) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><resultCode>" + (errorCode == null ? 0 : 1) + "</resultCode>"
                + (errorCode == null ? "" : "<errorCode>" + errorCode + "</errorCode><errordesc>" + desc + "</errordesc>")
                + fields + "</response>";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ IR socket

    private static void acceptIr(ServerSocket ir) {
        while (true) {
            try {
                Socket s = ir.accept();
                daemon(() -> serveIr(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Messages come without separators: "heart" (answered "heart"), "freq?pulse#" bursts and "end". */
    private static void serveIr(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            StringBuilder buf = new StringBuilder();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
                while (buf.length() > 0) {
                    String reply;
                    if (buf.indexOf("heart") == 0) {
                        buf.delete(0, 5);
                        reply = "heart";
                    } else if (buf.indexOf("end") == 0) {
                        buf.delete(0, 3);
                        irReceived.add("end");
                        reply = "end";
                    } else if (buf.indexOf("#") > 0) {
                        String burst = buf.substring(0, buf.indexOf("#"));
                        buf.delete(0, burst.length() + 1);
                        boolean ok = burst.matches("\\d+\\?.+");
                        if (ok) {
                            irReceived.add(burst);
                        }
                        reply = ok ? "ok" : "error";
                    } else {
                        break;                                // wait for the rest of the message
                    }
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // the app closed the socket
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            bytes.write(b, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The newest firmware is what the stand-in speaker reports once updated ("v.vv.vvv.date"). */
    private static String checkVersion(String current) {
        int v = com.zalmevik.smarthome.sdk.SpeakerStandIn.VERSION;
        String latest = String.format("%d.%02d.%03d.%d", v / 100000, v % 100000 / 1000, v % 1000,
                com.zalmevik.smarthome.sdk.SpeakerStandIn.VERSION_DATE);
        String cur = current == null || current.length() < 8 ? "0.00.000" : current;
        int byVersion = latest.substring(0, 8).compareTo(cur.substring(0, 8));
        boolean newer = byVersion > 0 || byVersion == 0 && cur.length() > 9 && latest.substring(9).compareTo(cur.substring(9)) > 0;
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", 0);
        r.addProperty("updateFlag", newer ? 1 : 0);
        r.addProperty("latestVersion", latest);
        JsonObject o = new JsonObject();
        o.add("response", r);
        return o.toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static Map<String, String> json(String body) {
        Map<String, String> m = new HashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                m.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } catch (RuntimeException ignored) {
            // not a JSON object: no fields
        }
        return m;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
