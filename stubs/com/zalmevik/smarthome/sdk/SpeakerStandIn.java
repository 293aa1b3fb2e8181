// Stand-in for the smart speaker behind the maker's cloud: keeps the status list the app reads
// (74 fixed entries + a variable part: play state, volume, play mode, Bluetooth, TV companion,
// box_state mode flags, battery, version, ids, playlist), applies the commands the cloud hands it
// ([{cmdId,cmdParm,cmdOrder}]) and pushes each change through the push-stream stand-in.
package com.zalmevik.smarthome.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.Catalogue;
import com.hmct.cloud.sdk.CloudStandIn;
import com.zalmevik.ngxpushstream.Impl.NgxPushServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class SpeakerStandIn {
    /** Firmware version reported (>= every version the app tests for). */
    public static final int VERSION = 102002;
    /** Firmware build date reported on a version query. */
    public static final int VERSION_DATE = 20200601;
    private static final int FIXED = 74;
    // status ids (index = id - 1)
    private static final int PLAY_STATUS = 25, TVCOMPANION = 27, UPGRADE = 28, BLUETOOTH = 29, VOLUME = 30,
            BOX_VERSION = 31, BATTERY = 32, PLAYPOS = 33, PLAY_MODE = 34, TOTAL_TIME = 35, ONLINE = 36,
            BOX_STATE = 37, UUID1 = 38, JHK1 = 46, TV_IP1 = 54, INIT_OK = 68, NO_WAKEUP = 70, STATUS_TYPE = 71;

    /** The speaker's IR (Kookong) socket, reported when the app asks for it (PUSH_CMD_TYPE 1). */
    public static final String IR_SOCKET = com.zalmevik.cloud.LoopbackServer.HOST + ":" + com.zalmevik.cloud.LoopbackServer.IR_PORT;
    /** The app's character table: 0-9, a-z, A-Z, then these symbols (2 digits per character). */
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~`!@#$%^&*()_-+={}|\\:;\"',./<>?";

    private static SpeakerStandIn instance = new SpeakerStandIn();

    public volatile String wifiId;
    public volatile String deviceId;
    public final String jhkDeviceId;
    public final String uuid;
    private final int[] status = new int[FIXED];
    /** Variable part (entries 80..): the current playlist ids. */
    private final List<Integer> playlist = new ArrayList<>();
    /** The entries held when the last push began (the earlier packets of a list sent in packets). */
    private final List<Integer> earlier = new ArrayList<>();
    /** The entries held when the last push began were a QQ list. */
    private boolean earlierQQ;
    /** Alarm record ids the speaker keeps (SET_CLOCK/EDIT_CLOCK add, DEL_CLOCK removes). */
    public final java.util.Set<Integer> clocks = new java.util.LinkedHashSet<>();
    private boolean online = true;
    private boolean wasReset;
    /** The last NOTIF_CHANGE flags received (a 3 digit: that mode's settings changed, e.g. night mode's window). */
    public volatile int lastNotice;
    /** Customers the status is pushed to (the owners of the home the speaker is in). */
    private final List<Integer> listeners = new ArrayList<>();

    private SpeakerStandIn() {
        wifiId = "wf10000001";
        deviceId = "dv10000001";
        jhkDeviceId = "86101c00900000200000061890000001";
        uuid = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
        status[VOLUME - 1] = 50;
        status[BOX_VERSION - 1] = VERSION;
        status[BATTERY - 1] = 80;
        status[ONLINE - 1] = 1;
        status[PLAY_MODE - 1] = 1;
        encode(jhkDeviceId, JHK1);
        encode(uuid, UUID1);
    }

    public static synchronized SpeakerStandIn get() {
        return instance;
    }

    public static synchronized void reset() {
        instance = new SpeakerStandIn();
    }

    /** The speaker takes the ids it was provisioned with (bound into a home under them). */
    public synchronized void adopt(String wifiId, String deviceId) {
        this.wifiId = wifiId;
        this.deviceId = deviceId;
    }

    /** True for this speaker's ids, in either order. */
    public boolean is(String a, String b) {
        return wifiId.equals(a) || deviceId.equals(a) || wifiId.equals(b) || deviceId.equals(b);
    }

    /** Firmware of another version (as a speaker not yet updated reports it). */
    public synchronized void setVersion(int version) {
        status[BOX_VERSION - 1] = version;
    }

    public synchronized int value(int statusId) {
        return status[statusId - 1];
    }

    public synchronized boolean isOnline() {
        return online;
    }

    /** Powers the speaker on/off the network; pushes the Wi-Fi state. */
    public void setOnline(boolean on) {
        synchronized (this) {
            online = on;
            status[ONLINE - 1] = on ? 1 : 0;
        }
        pushWifiState();
    }

    public synchronized void setListeners(List<Integer> customerIds) {
        listeners.clear();
        listeners.addAll(customerIds);
    }

    /** Applies a command list; false when the speaker is offline or the JSON is not a command list. */
    public boolean command(String json) {
        JsonElement e = CloudStandIn.parse(json);
        if (e == null || !e.isJsonArray()) {
            return false;
        }
        synchronized (this) {
            if (!online) {
                return false;
            }
            boolean played = false, pushed = false;
            for (JsonElement c : e.getAsJsonArray()) {
                if (c.isJsonObject()) {
                    JsonObject o = c.getAsJsonObject();
                    int cmd = CloudStandIn.num(CloudStandIn.field(o, "cmdId"), -1);
                    if (!played && (cmd >= 1 && cmd <= 24 || cmd >= 47 && cmd <= 58)) {
                        played = true;          // a new play replaces what played, pushed ids and pushed list alike
                        clearContent();
                    }
                    pushed |= cmd == 61;
                    apply(cmd, CloudStandIn.num(CloudStandIn.field(o, "cmdParm"), 0));
                }
            }
            if (pushed && status[STATUS_TYPE - 1] == 2 && status[STATUS_TYPE] == 50007 && !playlist.isEmpty()) {
                qqPushed();
            }
        }
        final boolean reset;
        synchronized (this) {
            reset = wasReset;
            wasReset = false;
        }
        // the speaker reports a moment after the cloud has answered the command, as a device does
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            pushStatus();
            if (reset) {                        // a reset speaker leaves its home
                com.zalmevik.smarthome.sdk.service.WgApiService.speakerReset(wifiId);
            }
        }, "SpeakerStandIn").start();
        return true;
    }

    private void apply(int cmd, int p) {
        if (cmd >= 1 && cmd <= 24) {            // PUSH_FM_* / PUSH_MIGU_*: content ids into the same status ids
            status[cmd - 1] = p;
            status[PLAY_STATUS - 1] = 1;
            status[PLAYPOS - 1] = 0;
        } else if (cmd >= 47 && cmd <= 58) {    // PUSH_JUHAOKAN_*: status juhaokan_* (56..67)
            status[cmd + 8] = p;
            status[PLAY_STATUS - 1] = 1;
            status[PLAYPOS - 1] = 0;
        } else if (cmd == 25) {                 // SET_PLAYSTATE
            status[PLAY_STATUS - 1] = p;
        } else if (cmd == 26) {                 // SET_PLAYMODE
            status[PLAY_MODE - 1] = p;
        } else if (cmd == 27) {                 // SET_PLAYCURRENT: 0 previous, 1 next
            playCurrent(p == 1 ? 1 : -1);
        } else if (cmd == 28 || cmd == 29) {    // SET_TVDEVICEIP1/2
            status[TV_IP1 - 1 + cmd - 28] = p;
        } else if (cmd == 30) {                 // SET_TVCOMPANION_MODE
            status[TVCOMPANION - 1] = p;
        } else if (cmd == 31 || cmd == 32) {    // SET_CLOCK / EDIT_CLOCK: the alarm record id
            clocks.add(p);
        } else if (cmd == 33) {                 // DEL_CLOCK
            clocks.remove(p);
        } else if (cmd == 34) {                 // NOTIF_CHANGE: 7-digit flags, non-zero digits set the mode
            notifChange(p);
        } else if (cmd == 35) {                 // QUERY_STATE: reports the firmware date (status_type 3)
            playlist.clear();
            playlist.add(VERSION_DATE);
            status[STATUS_TYPE - 1] = 3;
            status[STATUS_TYPE + 2] = 1;
        } else if (cmd == 36) {                 // SET_BLUETOOTH
            status[BLUETOOTH - 1] = p;
        } else if (cmd == 38) {                 // SET_VOLUMEVALUE
            status[VOLUME - 1] = Math.max(0, Math.min(100, p));
        } else if (cmd == 40) {                 // SET_CUSTOM_ID: initial info received
            status[INIT_OK - 1] = 1;
        } else if (cmd == 43) {                 // SET_RESET
            int version = status[BOX_VERSION - 1];
            java.util.Arrays.fill(status, 0, BOX_VERSION - 1, 0);
            status[VOLUME - 1] = 50;
            status[PLAY_MODE - 1] = 1;
            playlist.clear();
            status[BOX_VERSION - 1] = version;
            wasReset = true;
        } else if (cmd == 44) {                 // SET_PLAYPOS
            status[PLAYPOS - 1] = p;
        } else if (cmd == 45) {                 // SET_BOXBATTERYLEVEL: asks for the level (pushed below)
        } else if (cmd == 61 && p == 4 && (status[STATUS_TYPE - 1] == 2 || status[STATUS_TYPE - 1] == 4)) { // 4 (re-subscribe): the play list is reported again
        } else if (cmd == 61) {                 // PUSH_CMD_TYPE: begins a push; 1 = open the IR socket
            earlierQQ = status[STATUS_TYPE - 1] == 2 && status[STATUS_TYPE] == 50007;
            earlier.clear();
            earlier.addAll(playlist);
            playlist.clear();
            if (p == 2 || p == 7) {             // new content (a list, a passback list) replaces the content ids pushed before
                java.util.Arrays.fill(status, 0, 24, 0);
                java.util.Arrays.fill(status, 55, 67, 0);
            }
            status[STATUS_TYPE - 1] = p == 4 ? 0 : p == 7 ? 4 : p; // a passback list plays as status type 4
            status[STATUS_TYPE] = 0;
            status[STATUS_TYPE + 1] = 0;
            if (p == 1) {
                playlist.addAll(encodeText(IR_SOCKET));
            }
            status[STATUS_TYPE + 2] = playlist.size();
        } else if (cmd == 62 || cmd == 63) {    // PUSH_CONTENT_PROVIDER / ID_TYPE
            status[STATUS_TYPE + cmd - 62] = p;
        } else if (cmd == 64) {                 // PACKGE_NUM: digits of the total, total, this packet
            String n = String.valueOf(p);
            if (Integer.parseInt(n.substring(1 + n.charAt(0) - '0')) > 1) {
                playlist.addAll(0, earlier);    // a later packet of the same list goes on after the earlier ones
            }
        } else if (cmd >= 71) {                 // PUSH_NUM, PUSH_NUM + 1, ...: the list's entries in order
            playlist.add(p);
            status[STATUS_TYPE + 2] = playlist.size();
            status[PLAY_STATUS - 1] = 1;
        }
    }

    /** Content ids and a pushed play list (status type 2 or 4) are dropped: the speaker plays one thing. */
    private void clearContent() {
        java.util.Arrays.fill(status, 0, 24, 0);
        java.util.Arrays.fill(status, 55, 67, 0);
        if (status[STATUS_TYPE - 1] == 2 || status[STATUS_TYPE - 1] == 4) {
            playlist.clear();
            status[STATUS_TYPE - 1] = 0;
            status[STATUS_TYPE + 2] = 0;
        }
    }

    /**
     * Moves to the previous/next track of the pushed content: an album (album!position, the
     * track's place from 0 as the app sends it), a list of ids, whose first entry is the one
     * playing, a QQ list (the song playing, then the list it plays in; songs the cloud refuses are
     * stepped over) or a passback list (vender!update!id: the id's place in the list the phone uploaded).
     */
    private void playCurrent(int step) {
        if (status[STATUS_TYPE - 1] != 2 && status[STATUS_TYPE - 1] != 4 || playlist.isEmpty()) {
            return;
        }
        if (status[STATUS_TYPE] == 50007) {     // QQ: one song id per entry
            if (!qqMove(1, step)) {
                return;
            }
        } else {
            String text = decodeText(playlist);
            String next;
            if (status[STATUS_TYPE - 1] == 4) {
                String[] f = text.replace("?", "").split("!");
                List<String> ids = passbackIds();
                if (ids.isEmpty()) {
                    return;
                }
                // "2": the list is the one uploaded before (not updated)
                next = f[0] + "!2!" + ids.get(Math.floorMod(ids.indexOf(f[f.length - 1]) + step, ids.size()));
            } else if (status[STATUS_TYPE + 1] == 1) {
                String[] ids = text.replace("?", "").split("!");
                int tracks = ids.length < 2 ? 0 : tracks(ids[0]);
                if (tracks < 1) {
                    return;
                }
                next = ids[0] + "!" + Math.floorMod(Integer.parseInt(ids[1]) + step, tracks);
            } else if (status[STATUS_TYPE + 1] == 3) {
                List<String> ids = new ArrayList<>();
                for (String id : text.split("\\?")) {
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
                java.util.Collections.rotate(ids, -step);
                next = String.join("?", ids) + "?";
            } else {
                return;
            }
            playlist.clear();
            playlist.addAll(encodeText(next));
        }
        status[STATUS_TYPE + 2] = playlist.size();
        status[PLAY_STATUS - 1] = 1;
        status[PLAYPOS - 1] = 0;
    }

    /**
     * A QQ push: a single id that the QQ list held before contains plays within that list; a song
     * the cloud refuses is stepped over (none plays: the speaker stops).
     */
    private void qqPushed() {
        if (earlierQQ && playlist.size() == 1 && earlier.size() > 1 && earlier.subList(1, earlier.size()).contains(playlist.get(0))) {
            int id = playlist.get(0);
            playlist.clear();
            playlist.addAll(earlier);
            playlist.set(0, id);
            status[STATUS_TYPE + 2] = playlist.size();
        }
        if (!qqMove(0, 1)) {
            status[PLAY_STATUS - 1] = 0;
        }
    }

    /**
     * Moves the QQ song playing (entry 0) from `from` steps on through its list to the first song
     * the cloud plays (it refuses paid songs); false when there is none.
     */
    private boolean qqMove(int from, int step) {
        List<Integer> list = playlist.subList(1, playlist.size());
        int at = list.indexOf(playlist.get(0));
        for (int i = from; i <= list.size(); i++) {
            int id = i == 0 ? playlist.get(0) : list.get(Math.floorMod(at + i * step, list.size()));
            if (Catalogue.freeSong(String.valueOf(id)) != null) {
                playlist.set(0, id);
                return true;
            }
        }
        return false;
    }

    /** The ids of the play list the owner uploaded last (the ContentTransfer record's passback). */
    private List<String> passbackIds() {
        List<String> ids = new ArrayList<>();
        CloudStandIn.Customer owner = listeners.isEmpty() ? null : CloudStandIn.byId(listeners.get(0));
        List<JsonObject> records = owner == null ? new ArrayList<>() : CloudStandIn.favourites(owner, "ContentTransfer");
        JsonElement passback = records.isEmpty() ? null : records.get(0).get("passback");
        for (JsonElement e : passback != null && passback.isJsonArray() ? passback.getAsJsonArray() : new com.google.gson.JsonArray()) {
            ids.add(CloudStandIn.field(e.getAsJsonObject(), "id"));
        }
        return ids;
    }

    /** The number of tracks of a catalogue album. */
    private static int tracks(String albumId) {
        for (JsonElement e : CloudStandIn.catalogueArray("tiles")) {
            JsonObject t = e.getAsJsonObject();
            if (albumId.equals(CloudStandIn.field(t, "id"))) {
                return CloudStandIn.num(CloudStandIn.field(t, "tracks"), 0);
            }
        }
        return 0;
    }

    /** Status entries back to text (each entry 8 digits, 2 per character). */
    private static String decodeText(List<Integer> entries) {
        StringBuilder text = new StringBuilder();
        for (int entry : entries) {
            String digits = String.format("%08d", entry);
            for (int i = 0; i < 8; i += 2) {
                int c = Integer.parseInt(digits.substring(i, i + 2));
                text.append(c < CHARS.length() ? CHARS.charAt(c) : '?');
            }
        }
        return text.toString();
    }

    /**
     * box_state holds one decimal digit per mode; the app reads them as
     * [timer, child, collect, habit, light, no-wake-up, update]. A NOTIF_CHANGE digit 1 opens the
     * mode, 2 closes it (kept as 0; no-wake-up reports 2, as its readers expect), 3 keeps it.
     */
    private void notifChange(int p) {
        lastNotice = p;
        String flags = String.format("%07d", Math.max(0, p) % 10000000);
        String cur = String.format("%07d", status[BOX_STATE - 1] % 10000000);
        // command digit i lands in status digit target[i] (timer 1->0, child 2->1; digit 0 is unused)
        int[] target = {2, 0, 1, 3, 4, 5, 6};
        char[] out = cur.toCharArray();
        for (int i = 0; i < 7; i++) {
            char d = flags.charAt(i);
            if (d == '1') {
                out[target[i]] = '1';
            } else if (d == '2') {
                out[target[i]] = i == 5 ? '2' : '0';
            }
        }
        status[BOX_STATE - 1] = Integer.parseInt(new String(out));
    }

    /** The status list as the app's DevStatusMsg parses it. */
    public synchronized String statusList() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < FIXED; i++) {
            sb.append(i == 0 ? "" : ",").append(status[i]);
        }
        if (!playlist.isEmpty()) {
            for (int i = FIXED; i < 80; i++) {
                sb.append(",0");
            }
            for (int id : playlist) {
                sb.append(',').append(id);
            }
        }
        return sb.append(']').toString();
    }

    /** The status as the home cloud hands it out: Base64 of {"retState": list}. */
    public String statusBase64() {
        JsonObject o = new JsonObject();
        o.addProperty("retState", statusList());
        o.addProperty("wifiId", wifiId);
        o.addProperty("deviceId", deviceId);
        return Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void pushStatus() {
        JsonObject c = new JsonObject();
        String list = statusList();
        c.addProperty("status", list);
        c.addProperty("wifiid", wifiId);
        c.addProperty("deviceid", deviceId);
        c.addProperty("parse_status", list);
        push("3", "device_status", c);
    }

    public void pushWifiState() {
        JsonObject c = new JsonObject();
        c.addProperty("wifiid", wifiId);
        c.addProperty("onlinestats", isOnline() ? "1" : "2");
        push("2", "wifi_state", c);
    }

    private void push(String formatId, String typeCode, JsonObject content) {
        List<Integer> to;
        synchronized (this) {
            to = new ArrayList<>(listeners);
        }
        for (int customerId : to) {
            NgxPushServer.publish(NgxPushServer.channel(customerId), message(formatId, typeCode, content, customerId));
        }
    }

    /** A push message as the app's PushMessage parses it. */
    public static String message(String formatId, String typeCode, JsonObject content, int owner) {
        JsonObject m = new JsonObject();
        long now = System.currentTimeMillis();
        m.addProperty("formatId", formatId);
        m.addProperty("msgType", "1");
        m.addProperty("forceRemind", "0");
        m.addProperty("expireTime", String.valueOf(now + 3600000));
        m.addProperty("startTime", String.valueOf(now));
        m.addProperty("customerMsgId", String.valueOf(CloudStandIn.nextId()));
        m.addProperty("msgId", String.valueOf(CloudStandIn.nextId()));
        m.addProperty("shouldArrirved", "1");
        m.addProperty("msgLevel", "1");
        m.addProperty("msgOwnerType", "1");
        m.addProperty("msgOwnerId", String.valueOf(owner));
        m.addProperty("msgTypeCode", typeCode);
        m.addProperty("content", content.toString());
        return m.toString();
    }

    /** Encodes 32 characters into 8 status entries the way the app's CmdUtil decodes them. */
    private void encode(String text, int firstId) {
        List<Integer> parts = encodeText(text);
        for (int part = 0; part < 8; part++) {
            status[firstId - 1 + part] = parts.get(part);
        }
    }

    /** Text as status entries: 4 characters (2 table digits each) per entry, padded with '?'. */
    static List<Integer> encodeText(String text) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 4) {
            StringBuilder digits = new StringBuilder();
            for (int k = i; k < i + 4; k++) {
                digits.append(String.format("%02d", CHARS.indexOf(k < text.length() ? text.charAt(k) : '?')));
            }
            out.add(Integer.parseInt(digits.toString()));
        }
        return out;
    }
}
