// Stand-in for the maker's smart-home (home/device) cloud client WgApiService: homes, devices
// bound into homes, device commands and status, push channels. The cloud's memory is static (one
// cloud per process); each service instance speaks for the token it was made with.
package com.zalmevik.smarthome.sdk.service;

import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.constant.DeviceTypeCode;
import com.ms.smartsoundbox.smarthome.infraredDevice.InfrareDevice;
import com.zalmevik.ngxpushstream.Impl.NgxPushServer;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;
import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;
import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.bean.wgapi.BindedCustomerListReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.BindedHomeDeviceListReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.Device;
import com.zalmevik.smarthome.sdk.bean.wgapi.DeviceStatus;
import com.zalmevik.smarthome.sdk.bean.wgapi.DeviceStatusReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.zalmevik.smarthome.sdk.bean.wgapi.HomeListReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.MsgAndChannelsReplay;
import com.zalmevik.smarthome.sdk.bean.wgapi.SaveHomeInfoReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.WGCustomer;
import com.zalmevik.smarthome.sdk.bean.wgapi.WifiStatusReplay;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WgApiService {
    /** Error code for a missing/unknown token (the app refreshes its token on it). */
    public static final String TOKEN_INVALID = "201010";
    public static final String SOUNDBOX_TYPE = "021";

    private static final class HomeRec {
        Home home;
        int owner;
        final List<Device> devices = new ArrayList<>();
    }

    private static final Map<Long, HomeRec> homes = new LinkedHashMap<>();
    /** Devices registered by addDevice (IR devices) or register (partner platforms'): wifiId -> [typeCode, subTypeCode]. */
    private static final Map<String, String[]> registered = new HashMap<>();

    private HiSDKInfo info;

    public WgApiService(HiSDKInfo info) {
        this.info = info;
    }

    public static synchronized void resetCloud() {
        homes.clear();
        registered.clear();
    }

    public void refresh(HiSDKInfo info) {
        this.info = info;
    }

    private CloudStandIn.Customer me() {
        return info == null ? null : CloudStandIn.byToken(info.getToken());
    }

    private <T extends BaseInfo> T check(T reply) {
        if (me() == null) {
            reply.fail(TOKEN_INVALID, "token invalid");
        }
        return reply;
    }

    // ------------------------------------------------------------------ homes

    public HomeListReply getHomeList() {
        HomeListReply r = check(new HomeListReply());
        CloudStandIn.Customer c = me();
        if (c != null) {
            synchronized (WgApiService.class) {
                for (HomeRec h : homes.values()) {
                    if (h.owner == c.customerId) {
                        r.getHomeList().add(h.home);
                    }
                }
            }
        }
        return r;
    }

    public SaveHomeInfoReply saveHomeInfo(HashMap<String, String> map) {
        SaveHomeInfoReply r = check(new SaveHomeInfoReply());
        CloudStandIn.Customer c = me();
        if (c != null) {
            synchronized (WgApiService.class) {
                String id = map.get("homeId");
                HomeRec h = id == null ? null : homes.get((long) CloudStandIn.num(id, -1));
                if (h == null) {
                    h = new HomeRec();
                    h.owner = c.customerId;
                    h.home = new Home(CloudStandIn.nextId(), map.get("homeName"), 1);
                    homes.put(h.home.getHomeId(), h);
                } else if (map.get("homeName") != null) {
                    h.home.setHomeName(map.get("homeName"));
                }
                r.setHomeId(h.home.getHomeId());
            }
        }
        return r;
    }

    public BindedHomeDeviceListReply getBindedHomeDeviceList(long homeId) {
        BindedHomeDeviceListReply r = check(new BindedHomeDeviceListReply());
        synchronized (WgApiService.class) {
            HomeRec h = mine(homeId);
            if (h == null) {
                if (me() != null) {
                    r.fail("232601", "home not exist");
                }
            } else {
                for (Device d : h.devices) {
                    r.getDeviceList().add(d.copy());
                }
            }
        }
        return r;
    }

    private HomeRec mine(long homeId) {
        CloudStandIn.Customer c = me();
        HomeRec h = homes.get(homeId);
        return c != null && h != null && h.owner == c.customerId ? h : null;
    }

    // ------------------------------------------------------------------ devices

    /** Registers a new (IR) device of a type; answers {"response":{resultCode,wifiId,deviceId}}. */
    public String addDevice(int deviceType, int deviceSubCode) {
        JsonObject resp = new JsonObject();
        if (me() == null) {
            resp.addProperty("resultCode", 1);
            resp.addProperty("desc", "token invalid");
        } else {
            int n = CloudStandIn.nextId();
            String wifiId = "ir" + n;
            synchronized (WgApiService.class) {
                registered.put(wifiId, new String[]{String.format("%03d", deviceType), String.valueOf(deviceSubCode)});
            }
            resp.addProperty("resultCode", 0);
            resp.addProperty("desc", "");
            resp.addProperty("wifiId", wifiId);
            resp.addProperty("deviceId", "irdev" + n);
        }
        JsonObject o = new JsonObject();
        o.add("response", resp);
        return o.toString();
    }

    /** Registers a device another service brings (a partner platform's, found by its discovery). */
    public static synchronized void register(String wifiId, String typeCode, String subTypeCode) {
        registered.put(wifiId, new String[]{typeCode, subTypeCode});
    }

    /** Stores a remote's key data for a registered device. */
    public String uploadRemote(String keyDatas, int remoteId, String wifiId) {
        JsonObject resp = new JsonObject();
        boolean ok;
        synchronized (WgApiService.class) {
            ok = me() != null && registered.containsKey(wifiId);
        }
        resp.addProperty("resultCode", ok ? 0 : 1);
        resp.addProperty("desc", ok ? "" : "device not registered");
        resp.addProperty("wifiId", wifiId);
        JsonObject o = new JsonObject();
        o.add("response", resp);
        return o.toString();
    }

    /** Binds a device into one of the caller's homes; a device is in one home at a time. */
    public BaseInfo createDeviceBind(String wifiId, String deviceId, long homeId, String deviceName, String homeName) {
        BaseInfo r = check(new BaseInfo());
        if (me() == null) {
            return r;
        }
        synchronized (WgApiService.class) {
            HomeRec h = mine(homeId);
            if (h == null) {
                r.fail("232601", "home not exist");
                return r;
            }
            for (HomeRec other : homes.values()) {
                for (Device d : other.devices) {
                    if (d.getWifiId().equals(wifiId)) {
                        if (other == h) {
                            d.setDeviceNickName(deviceName);
                            return r;
                        }
                        // in another account's home: already bound (232727); in another home of
                        // the caller's: the device has to be freed first (updateWifiDevice)
                        if (other.owner != me().customerId) {
                            r.fail("232727", "device bound by another account");
                        } else {
                            r.fail("232700", "device bound by another home");
                        }
                        return r;
                    }
                }
            }
            String[] type = registered.containsKey(wifiId) ? registered.get(wifiId) : legacyIr(wifiId);
            Device d = type != null
                    ? new Device(deviceId, wifiId, type[0], type[1], deviceName, "infrared")
                    : new Device(deviceId, wifiId, SOUNDBOX_TYPE, "001", deviceName, "soundbox");
            if (type == null) {
                SpeakerStandIn.get().adopt(wifiId, deviceId);
            }
            h.devices.add(d);
        }
        speakerListeners();
        if (!registered.containsKey(wifiId) && legacyIr(wifiId) == null) {
            NgxPushServer.publish(NgxPushServer.channel(me().customerId), selfGen("home_devicebind", homeId, deviceId));
        }
        return r;
    }

    /** The speaker's infrared air conditioners of old firmware: ids the app makes, their kind in the prefix. */
    private static String[] legacyIr(String wifiId) {
        String[][] kinds = {
                {InfrareDevice.WIFI_ID_HaiXin_KeLong, DeviceTypeCode.DEV_TYPE_CODE_KELONG_HAIXIN_CONDITIONER},
                {InfrareDevice.WIFI_ID_RiLi_ZhongYang, DeviceTypeCode.DEV_TYPE_CODE_CENTER_RILI_CONDITIONER},
                {InfrareDevice.WIFI_ID_KeLong_ZhongYang, DeviceTypeCode.DEV_TYPE_CODE_CENTER_KELONG_CONDITIONER},
                {InfrareDevice.WIFI_ID_HaiXin_ZhongYang_A, DeviceTypeCode.DEV_TYPE_CODE_CENTER_HAINXI_A_CONDITIONER},
                {InfrareDevice.WIFI_ID_HaiXin_ZhongYang_B, DeviceTypeCode.DEV_TYPE_CODE_CENTER_HAINXI_B_CONDITIONER}};
        for (String[] k : kinds) {
            if (wifiId.startsWith(k[0])) {
                return new String[]{k[1], ""};
            }
        }
        return null;
    }

    public BaseInfo delDeviceFromHome(long homeId, String wifiId) {
        BaseInfo r = check(new BaseInfo());
        if (me() == null) {
            return r;
        }
        String deviceId = null;
        synchronized (WgApiService.class) {
            HomeRec h = mine(homeId);
            if (h != null) {
                for (Iterator<Device> it = h.devices.iterator(); it.hasNext(); ) {
                    Device d = it.next();
                    if (d.getWifiId().equals(wifiId)) {
                        deviceId = d.getDeviceId();
                        it.remove();
                    }
                }
            }
        }
        if (deviceId == null) {
            r.fail("232602", "device not in home");
            return r;
        }
        speakerListeners();
        NgxPushServer.publish(NgxPushServer.channel(me().customerId), selfGen("home_deldevice", homeId, deviceId));
        return r;
    }

    /** Frees a device from whatever home holds it (the "232700" remedy). */
    public BaseInfo updateWifiDevice(HashMap<String, String> map) {
        BaseInfo r = check(new BaseInfo());
        if (me() != null) {
            synchronized (WgApiService.class) {
                for (HomeRec h : homes.values()) {
                    for (Iterator<Device> it = h.devices.iterator(); it.hasNext(); ) {
                        if (it.next().getWifiId().equals(map.get("wifiId"))) {
                            it.remove();
                        }
                    }
                }
            }
            speakerListeners();
        }
        return r;
    }

    public BaseInfo updateDeviceDefineInfo(String wifiId, String deviceId, String nickName, String roomName) {
        BaseInfo r = check(new BaseInfo());
        if (me() == null) {
            return r;
        }
        Device d = find(wifiId, deviceId);
        if (d == null) {
            r.fail("232602", "device not found");
        } else {
            synchronized (WgApiService.class) {
                d.setDeviceNickName(nickName);
                if (roomName != null && !roomName.isEmpty()) {
                    d.setRoomName(roomName);
                }
            }
        }
        return r;
    }

    /** The customers whose homes hold the device (either id may be given first). */
    public BindedCustomerListReply getBindedCustomerList(String wifiId, String deviceId) {
        BindedCustomerListReply r = check(new BindedCustomerListReply());
        synchronized (WgApiService.class) {
            for (HomeRec h : homes.values()) {
                for (Device d : h.devices) {
                    if (d.getWifiId().equals(wifiId) || d.getWifiId().equals(deviceId)) {
                        CloudStandIn.Customer owner = owner(h.owner);
                        r.getCustomerList().add(new WGCustomer(String.valueOf(h.owner),
                                owner == null ? "" : owner.nickName, owner == null ? "" : owner.picUrl));
                    }
                }
            }
        }
        return r;
    }

    private static CloudStandIn.Customer owner(int customerId) {
        return CloudStandIn.byId(customerId);
    }

    private Device find(String wifiId, String deviceId) {
        synchronized (WgApiService.class) {
            for (HomeRec h : homes.values()) {
                if (me() != null && h.owner == me().customerId) {
                    for (Device d : h.devices) {
                        if (d.getWifiId().equals(wifiId) || d.getDeviceId().equals(deviceId)) {
                            return d;
                        }
                    }
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ speaker

    /** Hands a command list to the bound speaker. */
    public BaseInfo uploadRemoteLogicCmd(String deviceId, String wifiId, String cmdJson, int version) {
        BaseInfo r = check(new BaseInfo());
        if (me() == null) {
            return r;
        }
        SpeakerStandIn sp = SpeakerStandIn.get();
        if (find(wifiId, deviceId) == null || !sp.is(wifiId, deviceId)) {
            r.fail("232602", "device not bound");
        } else if (!sp.command(cmdJson)) {
            r.fail("232801", sp.isOnline() ? "bad command" : "device offline");
        }
        return r;
    }

    /** Status of the devices named in [{"wifiId","deviceId"}]. */
    public DeviceStatusReply getDeviceStatus(String json) {
        DeviceStatusReply r = check(new DeviceStatusReply());
        if (me() == null) {
            return r;
        }
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                String w = o.optString("wifiId"), d = o.optString("deviceId");
                if (find(w, d) != null && SpeakerStandIn.get().is(w, d)) {
                    r.getDeviceStatusList().add(new DeviceStatus(SpeakerStandIn.get().statusBase64()));
                }
            }
        } catch (Exception e) {
            r.fail("232802", "bad request");
        }
        return r;
    }

    public WifiStatusReplay getWifiStatus(String wifiId) {
        WifiStatusReplay r = check(new WifiStatusReplay());
        if (SpeakerStandIn.get().is(wifiId, null)) {
            r.setDeviceStatus(SpeakerStandIn.get().isOnline() ? "1" : "2");
        } else if (find(wifiId, null) != null) {
            r.setDeviceStatus("1");
        }
        return r;
    }

    // ------------------------------------------------------------------ push

    public MsgAndChannelsReplay getMsgAndChannels(int customerId, long lastMsgTime, String msgType) {
        MsgAndChannelsReplay r = check(new MsgAndChannelsReplay());
        if (me() != null) {
            r.setPushServer("127.0.0.1", NgxPushServer.start());
            r.getPushChannels().add(NgxPushServer.channel(me().customerId));
        }
        return r;
    }

    /** The speaker pushes to the owners of the homes it is bound in. */
    private static void speakerListeners() {
        List<Integer> owners = new ArrayList<>();
        SpeakerStandIn sp = SpeakerStandIn.get();
        synchronized (WgApiService.class) {
            for (HomeRec h : homes.values()) {
                for (Device d : h.devices) {
                    if (sp.is(d.getWifiId(), d.getDeviceId())) {
                        owners.add(h.owner);
                    }
                }
            }
        }
        sp.setListeners(owners);
    }

    /** A speaker reset to factory settings leaves the homes it was bound in; their owners are told. */
    public static void speakerReset(String wifiId) {
        List<Object[]> left = new ArrayList<>();
        synchronized (WgApiService.class) {
            for (HomeRec h : homes.values()) {
                for (Iterator<Device> it = h.devices.iterator(); it.hasNext(); ) {
                    Device d = it.next();
                    if (d.getWifiId().equals(wifiId)) {
                        it.remove();
                        left.add(new Object[]{h.owner, selfGen("home_deldevice", h.home.getHomeId(), d.getDeviceId())});
                    }
                }
            }
        }
        speakerListeners();
        for (Object[] l : left) {
            NgxPushServer.publish(NgxPushServer.channel((Integer) l[0]), (String) l[1]);
        }
    }

    private static String selfGen(String typeCode, long homeId, String deviceId) {
        JsonObject c = new JsonObject();
        c.addProperty("title", typeCode);
        c.addProperty("text", deviceId);
        c.addProperty("homeid", String.valueOf(homeId));
        return SpeakerStandIn.message("5", typeCode, c, 0);
    }
}
