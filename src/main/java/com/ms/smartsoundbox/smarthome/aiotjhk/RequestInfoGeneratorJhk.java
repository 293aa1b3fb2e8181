/*
 * Builds the JSON request strings sent for smart-home device queries, additions, updates, on/off
 * control and generic intents. Every public builder assembles a result object from three parts: a
 * header from getHeader, a payload that starts from getPublicPayload, and a top-level accessToken
 * when SignonManager holds sign-on info. The builders differ only in how they add partner, room,
 * name, device ids and actions to that payload. JSON errors are caught and printed, so a failure
 * yields a string with fewer fields rather than an exception. The class keeps no state besides its
 * log tag.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk;

import androidx.annotation.NonNull;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Room;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类，生成可直接上传的请求 JSON 字符串
 */
public class RequestInfoGeneratorJhk {

    private static final String TAG = "RequestInfoGeneratorJhk";

    /**
     * Shortest overload: no intent, partner, devices or extra fields, so the header lacks intent
     * and the payload holds only the public parameters.
     */
    public static String getRequest() {
        return getRequest(null, null, false);
    }

    /**
     * Forwards with no extra payload fields.
     */
    public static String getRequest(String intent, String partner, boolean multiIds) {
        return getRequest(intent, partner, multiIds, null);
    }

    /**
     * Forwards with no device list; the map becomes the extra payload fields.
     */
    public static String getRequest(String intent, String partner, boolean multiIds, HashMap<String, String> map) {
        return getRequest(intent, partner, multiIds, null, map);
    }

    /**
     * Builds a query request naming each device by id, with the device's partner id nested inside
     * its own entry rather than at payload level. The raw object of every device is cast to
     * Devices, so the list must hold devices whose raw object is of that type.
     */
    public static String getQueryRequest(String intent, List<AiotDevice> devices) {
        JSONObject result = new JSONObject();
        JSONObject header = getHeader(intent);
        JSONObject payload = getPublicPayload();
        try {
            if (devices != null) {
                for (AiotDevice device : devices) {
                    Devices devicesBean = (Devices) device.getRealObj();
                    JSONObject deviceJO = new JSONObject();
                    if (devicesBean.partner != null) {
                        JSONObject partner = new JSONObject();
                        partner.put("id", devicesBean.partner.id);
                        deviceJO.put("partner", partner);
                    }
                    deviceJO.put("id", device.getDeviceId());
                    // accumulate stores a single object for the first device and turns devices
                    // into an array from the second on, so the shape depends on list size; for
                    // example two devices give [{id:a},{id:b}]. A null or empty list leaves
                    // devices out entirely.
                    payload.accumulate("devices", deviceJO);
                }
            }
            // The token goes at the top level of the request, beside header and payload; when not
            // signed in the key is simply absent.
            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            if (singonInfo != null) {
                result.put("accessToken", singonInfo.getToken());

            }
            result.put("header", header);
            result.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String resultStr = result.toString();
        // Only the payload is logged, not the full request string.
        Logger.i(TAG, " getQueryRequest payload: " + payload);
        return resultStr;
    }


    /**
     * Builds an add request for one device, placing it in the given room rather than the room
     * stored on the device. Unlike the query builder, the partner id goes at payload level and
     * devices is a single object. A null device yields just the public payload.
     */
    public static String getAddRequest(String intent, AiotDevice device, String newUserName, @NonNull Room room) {
        JSONObject result = new JSONObject();
        JSONObject header = getHeader(intent);
        JSONObject payload = getPublicPayload();
        try {
            if (device != null) {
                JSONObject deviceJO = new JSONObject();
                deviceJO.put("id", device.getDeviceId());
                Devices devicesBean = (Devices) device.getRealObj();

                if (devicesBean.partner != null) {
                    JSONObject partner = new JSONObject();
                    partner.put("id", devicesBean.partner.id);
                    payload.put("partner", partner);
                }

                // A null room, despite the annotation, just leaves the room key out.
                if (room != null) {
                    JSONObject roomJO = new JSONObject();
                    roomJO.put("id", room.id);
                    roomJO.put("name", room.name);
                    deviceJO.put("room", roomJO);
                }

                // The name object is written only if there is a stored name or a new name; with
                // neither, the device has no name key. An empty newUserName counts as no change:
                // with newUserName "" and no stored name, the check passes and userDefName is sent
                // as "".
                if (devicesBean.name != null || newUserName != null) {
                    JSONObject nameJb = new JSONObject();
                    if (newUserName == null || newUserName.isEmpty()) { // 未主动修改设备名称
                        nameJb.put("userDefName", devicesBean.name == null ? "" : devicesBean.name.userDefName);
                    } else { // 修改名称
                        nameJb.put("userDefName", newUserName);
                    }
                    deviceJO.put("name", nameJb);

                }
                payload.put("devices", deviceJO);
            }
            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            if (singonInfo != null) {
                result.put("accessToken", singonInfo.getToken());

            }
            result.put("header", header);
            result.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String resultStr = result.toString();
        Logger.i(TAG, " payload: " + payload);
        return resultStr;
    }

    /*更新*/
    public static String getUpdateRequest(String intent, AiotDevice device, String newUserName) {
        // Same layout as the add request, except the room comes from the device's stored room and
        // is omitted when it has none; name handling matches, so passing null or "" keeps the
        // current name.
        JSONObject result = new JSONObject();
        JSONObject header = getHeader(intent);
        JSONObject payload = getPublicPayload();
        try {
            if (device != null) {
                JSONObject deviceJO = new JSONObject();
                deviceJO.put("id", device.getDeviceId());
                Devices devicesBean = (Devices) device.getRealObj();

                if (devicesBean.partner != null) {
                    JSONObject partner = new JSONObject();
                    partner.put("id", devicesBean.partner.id);
                    payload.put("partner", partner);
                }
                if (devicesBean.room != null) {
                    JSONObject roomJO = new JSONObject();
                    roomJO.put("id", devicesBean.room.id);
                    roomJO.put("name", devicesBean.room.name);
                    deviceJO.put("room", roomJO);
                }
                if (devicesBean.name != null || newUserName != null) {
                    JSONObject nameJb = new JSONObject();
                    if (newUserName == null || newUserName.isEmpty()) { // 未主动修改设备名称
                        nameJb.put("userDefName", devicesBean.name == null ? "" : devicesBean.name.userDefName);
                    } else { // 修改名称
                        nameJb.put("userDefName", newUserName);
                    }
                    deviceJO.put("name", nameJb);

                }
                payload.put("devices", deviceJO);
            }
            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            if (singonInfo != null) {
                result.put("accessToken", singonInfo.getToken());

            }
            result.put("header", header);
            result.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String resultStr = result.toString();
        Logger.i(TAG, " payload: " + payload);
        return resultStr;
    }

    /**
     * Builds an on/off control request, always sending devices as an array even for one device.
     * Each entry carries id, stored room and name, plus one action chosen from the device's
     * commands.
     */
    public static String getControlCmdRequest(String intent, List<AiotDevice> devices, boolean operateType) {
        // operateType: true 开启, false 关闭
        JSONObject result = new JSONObject();
        JSONObject header = getHeader(intent);
        JSONObject payload = getPublicPayload();
        try {
            if (devices != null) {
                JSONArray arrayjson = new JSONArray();
                for (AiotDevice device : devices) {
                    JSONObject deviceJO = new JSONObject();
                    deviceJO.put("id", device.getDeviceId());
                    Devices devicesBean = (Devices) device.getRealObj();

                    // partner is written at payload level on each pass, so with several devices
                    // the last one that has a partner decides the single partner id sent.
                    if (devicesBean.partner != null) {
                        JSONObject partner = new JSONObject();
                        partner.put("id", devicesBean.partner.id);
                        payload.put("partner", partner);
                    }
                    if (devicesBean.room != null) {
                        JSONObject roomJO = new JSONObject();
                        roomJO.put("id", devicesBean.room.id);
                        roomJO.put("name", devicesBean.room.name);
                        deviceJO.put("room", roomJO);
                    }
                    if (devicesBean.name != null) {
                        JSONObject nameJb = new JSONObject();
                        nameJb.put("userDefName", devicesBean.name == null ? "" : devicesBean.name.userDefName);
                        deviceJO.put("name", nameJb);
                    }

                    JSONObject actionsJb = new JSONObject();
                    List<String> capabilities = device.getAllCommand();
                    JSONObject params = new JSONObject();
                    // 取第一个匹配的开/关命令
                    for (String str : capabilities) {
                        if (operateType) {
                            if (str.contains("command.TurnOn")) {
                                actionsJb.put("command", str);
                                params.put("on", true);
                                actionsJb.put("params", params);
                                break;
                            }
                        } else {
                            if (str.contains("command.TurnOff")) {
                                actionsJb.put("command", str);
                                params.put("on", false);
                                actionsJb.put("params", params);
                                break;
                            }
                        }
                    }
                    // If no command matched, the action object stays empty but is still sent as
                    // the sole element of actions, giving [{}].
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(actionsJb);
                    deviceJO.put("actions", jsonArray);

                    arrayjson.put(deviceJO);
                    // Re-put on each pass with the same array, so after the loop devices holds
                    // every entry; a null or empty list leaves the key out because the loop never
                    // runs.
                    payload.put("devices", arrayjson);
                }
            }

            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            if (singonInfo != null) {
                result.put("accessToken", singonInfo.getToken());

            }
            result.put("header", header);
            result.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String resultStr = result.toString();
        Logger.i(TAG, " payload: " + payload);
        return resultStr;
    }

    /**
     * Generic builder behind the getRequest overloads; the payload contents come entirely from
     * getPayload, and the request is wrapped like the others.
     */
    public static String getRequest(String intent, String partner, boolean multiIds, List<AiotDevice> devices, HashMap<String, String> extPayload) {
        JSONObject result = new JSONObject();
        JSONObject header = getHeader(intent);
        JSONObject payload = getPayload(partner, multiIds, devices, extPayload);
        try {
            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            if (singonInfo != null) {
                result.put("accessToken", singonInfo.getToken());

            }
            result.put("header", header);
            result.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String resultStr = result.toString();
        Logger.i(TAG, " payload: " + payload);
        return resultStr;
    }

    /**
     * Each call makes a new random messageId, so every request built here carries its own id;
     * payloadVersion is the string "1", and a null intent just omits the intent key.
     */
    private static JSONObject getHeader(String intent) {
        JSONObject header = new JSONObject();
        try {
            if (intent != null) {
                header.put("intent", intent);
            }
            header.put("messageId", UUID.randomUUID().toString());
            header.put("payloadVersion", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * 生成 payload：公共参数，加上可选的厂家 id、设备 id 和额外参数
     *
     * @param partnerId 厂家 id，为 null 时不传
     * @param multiIds  true 时 partner 以数组形式传入，否则为单个对象
     * @return
     */
    private static JSONObject getPayload(String partnerId, boolean multiIds, List<AiotDevice> devices, HashMap<String, String> extPayload) {
        // Keys are added in the order public fields, partner, devices, then extPayload, so an
        // extra entry with the same key, such as partner or sourceType, replaces the earlier
        // value.
        JSONObject payload = getPublicPayload();
        try {
            if (partnerId != null) {
                JSONArray jsyArray = new JSONArray();
                JSONObject partner = new JSONObject();
                partner.put("id", partnerId);
                jsyArray.put(partner);
                // With multiIds the single partner is wrapped in a one-element array, e.g.
                // [{id:p}]; otherwise it is sent as {id:p}. Only one partner id can be given
                // either way.
                if (multiIds) {
                    payload.put("partner", jsyArray);
                } else {
                    payload.put("partner", partner);
                }
            }
            if (devices != null) {
                JSONObject jo;
                // Exactly one device is sent as an object and any other count as an array, so an
                // empty list yields devices: [].
                if (devices.size() == 1) {
                    jo = new JSONObject();
                    jo.put("id", devices.get(0).getDeviceId());
                    payload.put("devices", jo);
                } else {
                    JSONArray arrayjson = new JSONArray();
                    for (AiotDevice device : devices) {
                        jo = new JSONObject();
                        jo.put("id", device.getDeviceId());
                        arrayjson.put(jo);

                    }
                    payload.put("devices", arrayjson);
                }
            }
            if (extPayload != null) {
                for (Map.Entry<String, String> entry : extPayload.entrySet()) {
                    payload.put(entry.getKey(), entry.getValue());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;

    }

    /**
     * Starts every payload with sourceType 4, then each entry of the map from
     * HiCloudSDKWrapper.setPublic, which replaces sourceType if the map has that key, then
     * customerId when signed in.
     */
    private static JSONObject getPublicPayload() {
        JSONObject payload = new JSONObject();
        HashMap map = HiCloudSDKWrapper.setPublic();
        try {
            payload.put("sourceType", 4);
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                payload.put((String) entry.getKey(), entry.getValue());
            }
            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            if (singonInfo != null) {
                // Concatenation with "" sends customerId as a string whatever its type.
                payload.put("customerId", "" + singonInfo.getCustomerId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

}
