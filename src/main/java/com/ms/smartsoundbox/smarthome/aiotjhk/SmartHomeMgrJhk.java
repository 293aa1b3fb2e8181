/*
 * Wraps one cloud IoT service behind a single shared instance. Each public method builds a request
 * body with RequestInfoGeneratorJhk and sends it to a fixed domain, either through the SDK's IoT
 * service or as an HTTPS POST through the universal service. It logs the raw reply and parses it
 * with Gson into a reply bean, whose payload status "SUCCESS" decides the boolean, list or object
 * returned; other outcomes give false or null. Most calls first pass the reply text to
 * checkReplay, which asks the application to refresh its token when the reply looks like a token
 * error. Shared state is the cached room list, filled by getRoomList, and the public
 * isJHLAlreadyAuth flag, which several link-status calls set and autoAuthJHL reads.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.bean.UniversalBean;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotPlatform;
import com.ms.smartsoundbox.music.qq.jhkqqaccount.GetThirdBindInfoReply;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.AiotJhkBaseReply;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.AiotJhkDeviceReply;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.AiotJhkDevicesReply;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.AiotJhkPartnerReply;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.AiotJhkRoomsReply;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.AiotJhkSupportJhlTypesReply;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Partner;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Room;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Supportjhldevtype;
import com.ms.smartsoundbox.utils.Logger;
import com.rich.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartHomeMgrJhk {

    /**
     * Holds the application context weakly; getInstance sets it only once, from the first non-null
     * context it receives.
     */
    private WeakReference<Context> mContextRef;
    private static final String TAG = SmartHomeMgrJhk.class.getSimpleName();
    /**
     * Room cache, null until the first successful getRoomList; each later successful fetch
     * replaces it, and a failed fetch leaves the previous value in place.
     */
    private List<Room> mRoomLists;

    private static final boolean useHttps = true;
    private static final String JHK_AIOT_DOMAIN = "iot.tvcloud.example";

    // 日华聚品牌搜索和授权情况
    public boolean isJHLAlreadyAuth = false; // 品牌已授权

    /**
     * Private so that SingletonHolder.instance is the only object; callers go through getInstance.
     */
    private SmartHomeMgrJhk() {
    }

    /**
     * 三方平台设备搜寻
     */
    public boolean thirdPlatformDiscovery(String partnerID) {
        // The action name and partner id go into the request body; the third argument is false
        // here, as in most calls of this class.
        String resultDataXml = RequestInfoGeneratorJhk.getRequest("connector.device.DISCOVERY", partnerID, false);
        String result = HiCloudServiceFactory.getIotService().devicesDiscovery(JHK_AIOT_DOMAIN, useHttps, resultDataXml);
        Logger.i(TAG, " third partner discovery result: " + result);
        // The token check runs on the raw text before parsing, so a refresh is requested even when
        // the reply cannot be parsed or reports failure.
        checkReplay(result);

        // A parse exception and a non-success status both end in false, so callers cannot tell a
        // bad reply from a refused one.
        try {
            AiotJhkBaseReply bean = new Gson().fromJson(result, AiotJhkBaseReply.class);
            if (bean != null && bean.payload != null && "SUCCESS".equals(bean.payload.status)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 三方平台解除授权
     */
    public boolean cancelGrant(String partnerID) {
        String resultDataXml = RequestInfoGeneratorJhk.getRequest("connector.device.UNLINK", partnerID, false);
        String result = HiCloudServiceFactory.getIotService().devicesUnlink(JHK_AIOT_DOMAIN, useHttps, resultDataXml);
        Logger.i(TAG, "cancel grant result: " + result);
        checkReplay(result);

        try {
            AiotJhkBaseReply bean = new Gson().fromJson(result, AiotJhkBaseReply.class);
            if (bean != null && bean.payload != null && "SUCCESS".equals(bean.payload.status)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 删除设备
     */
    public boolean delDevice(AiotDevice aiotDevice) {
        List<AiotDevice> aiotDevices = new ArrayList<>();
        aiotDevices.add(aiotDevice);

        // Precondition: getRealObj() must be a Devices whose partner is set, otherwise the cast or
        // the partner.id access throws before any request is sent. The single device is wrapped in
        // a list because the generator takes a device list.
        String reqData = RequestInfoGeneratorJhk.getRequest(null, ((Devices) aiotDevice.getRealObj()).partner.id,
                false, aiotDevices, null);

        String result = HiCloudServiceFactory.getIotService().devicesDelete(JHK_AIOT_DOMAIN, useHttps, reqData);
        Logger.i(TAG, " del device result: " + result);
        checkReplay(result);

        try {
            AiotJhkBaseReply bean = new Gson().fromJson(result, AiotJhkBaseReply.class);
            if (bean != null && bean.payload != null && "SUCCESS".equals(bean.payload.status)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 手动添加设备
     */
    public boolean addHisenseDevice(AiotDevice aiotDevice, String tvMac, Room room) {

        // The add request carries the device, the TV's MAC and the target room; room may come from
        // getDefaultAddRoom.
        String addReq = RequestInfoGeneratorJhk.getAddRequest(null, aiotDevice, tvMac, room);

        // The final argument true is passed in the same way to every universal-service POST in
        // this class.
        UniversalBean addbean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/1.0/iot/devices/add", addReq, true);
        Logger.i(TAG, "add vendor device： " + addbean);

        // Two levels of success are checked: the HTTP call must succeed before the body's payload
        // status is examined. Parsing here is not inside a try, so a Gson exception reaches the
        // caller.
        if (addbean != null && addbean.isSuccess()) {
            String result = addbean.getResult();
            Logger.i(TAG, "add vendor device： " + result);
            checkReplay(result);
            AiotJhkDeviceReply bean = new Gson().fromJson(result, AiotJhkDeviceReply.class);
            if (bean != null && bean.payload != null && "SUCCESS".equals(bean.payload.status)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 电视列表
     */
    public List<Devices> getTvList() {
        // Requests the TV list with the fixed partner id "1000", unlike the "1001" used by the JHL
        // calls below.
        String resultDataXml = RequestInfoGeneratorJhk.getRequest(null, "1000", false);
        UniversalBean bean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/1.0/iot/devices/his/list", resultDataXml, true);
        Logger.i(TAG, "get vendor tv list： " + bean);

        if (bean != null && bean.isSuccess()) {
            Logger.i(TAG, "get vendor tv list result： " + bean.getResult());
            checkReplay(bean.getResult());
            try {
                AiotJhkDevicesReply tvListReply = new Gson().fromJson(bean.getResult(), AiotJhkDevicesReply.class);
                if (tvListReply != null && tvListReply.payload != null && "SUCCESS".equals(tvListReply.payload.status)) {
                    // The returned list is whatever the payload holds and may itself be null even
                    // on "SUCCESS".
                    return tvListReply.payload.devices;
                }
            } catch (Exception e) {
                Logger.e(TAG, "get device list json exception: " + e);
            }
        } else if (bean != null) {
            Logger.i(TAG, "get vendor tv list error: " + bean.getErrorMsg());
        }
        return null;
    }

    /**
     * 从厂商拿到的设备列表 - json格式
     */
    public List<Devices> getDeviceList() {
        // The application-wide flag routes to the 2.0 endpoint; when it is set, the 1.0 path below
        // is never reached.
        if (SmartBoxApplication.AIOT_2_2_AVAL) {
            return getDeviceList2();
        }

        String resultDataXml = RequestInfoGeneratorJhk.getRequest();
        String result = HiCloudServiceFactory.getIotService().devicesList(JHK_AIOT_DOMAIN, useHttps, resultDataXml);
        Logger.d(TAG, " get device list result : " + result);
        checkReplay(result);
        try {
            AiotJhkDevicesReply bean = new Gson().fromJson(result, AiotJhkDevicesReply.class);
            if (bean != null && bean.payload != null && "SUCCESS".equals(bean.payload.status)) {
                return bean.payload.devices;
            }
        } catch (Exception e) {
            Logger.e(TAG, "get device list json exception: " + e);
            return null;
        }
        return null;
    }

    /**
     * 从厂商拿到的设备列表 - 2.0接口
     */
    private List<Devices> getDeviceList2() {
        // Same request body as the 1.0 list, posted to the 2.0 URL through the universal service.
        String resultDataXml = RequestInfoGeneratorJhk.getRequest();
        UniversalBean bean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/2.0/iot/devices/list", resultDataXml, true);
        Logger.i(TAG, "getDeviceList2： " + bean);

        // This path never calls checkReplay, so a token error here only shows up as a null result.
        if (bean != null && bean.isSuccess()) {
            String result = bean.getResult();
            Logger.i(TAG, "getDeviceList2： " + result);
            try {
                AiotJhkDevicesReply deviceReply = new Gson().fromJson(result, AiotJhkDevicesReply.class);
                if (deviceReply != null && deviceReply.payload != null && "SUCCESS".equals(deviceReply.payload.status)) {
                    return deviceReply.payload.devices;
                }
            } catch (Exception e) {
                Logger.e(TAG, "get device list2 json exception: " + e);
                return null;
            }
        }
        return null;
    }

    /**
     * GET THE DETAIL OF A SINGLE DEVICE
     */
    public Devices getDeviceDetail(AiotDevice aiotDevice) {
        Logger.i(TAG, " get device detail >>>>>>  ");
        List<AiotDevice> aiotDevices = new ArrayList<>();
        aiotDevices.add(aiotDevice);
        // Same precondition as delDevice: the device's real object must be a Devices with a
        // partner, or this line throws.
        String resultDataXml = RequestInfoGeneratorJhk.getRequest(null, ((Devices) aiotDevice.getRealObj()).partner.id,
                false, aiotDevices, null);

        String result = HiCloudServiceFactory.getIotService().devicesDetail(JHK_AIOT_DOMAIN, useHttps, resultDataXml);
        Logger.i(TAG, " get device detail result: " + result);
        checkReplay(result);
        try {
            AiotJhkDeviceReply deviceReply = new Gson().fromJson(result, AiotJhkDeviceReply.class);
            if (deviceReply != null && deviceReply.payload != null && "SUCCESS".equals(deviceReply.payload.status)) {
                // Here payload.devices is a single Devices object, because the reply is parsed as
                // a single-device type.
                return deviceReply.payload.devices;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * update device>>>>>> 重命名设备
     */
    public boolean updateDevice(AiotDevice aiotDevice) {
        Logger.i(TAG, " update device >>>>> ");
        // A null device returns false before any request is built.
        if (null == aiotDevice) return false;
        List<AiotDevice> aiotDeviceList = new ArrayList<>();
        aiotDeviceList.add(aiotDevice);
        // The rename request is built from the device itself; the list built just above is not
        // passed to it.
        String reqXml = RequestInfoGeneratorJhk.getUpdateRequest(null, aiotDevice, null);
        String result = HiCloudServiceFactory.getIotService()
                .devicesUpdateName(JHK_AIOT_DOMAIN, useHttps, reqXml);
        Logger.i(TAG, " update device result: " + result);
        checkReplay(result);
        try {
            AiotJhkBaseReply deviceReply = new Gson().fromJson(result, AiotJhkBaseReply.class);
            if (deviceReply != null && deviceReply.payload != null && "SUCCESS".equals(deviceReply.payload.status)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 控制设备
     */
    public boolean controlDevice(List<AiotDevice> aiotDevices, boolean openFlag) {
        // Every device in the list goes into one EXECUTE request, with openFlag choosing the
        // command. The single boolean covers the whole batch, so a partial failure cannot be told
        // apart.
        String reqData = RequestInfoGeneratorJhk.getControlCmdRequest("connector.device.EXECUTE",
                aiotDevices, openFlag);

        UniversalBean bean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/1.0/iot/app/devices/execute", reqData, true);
        Logger.i(TAG, "control device： " + bean);

        if (bean != null && bean.isSuccess()) {
            String result = bean.getResult();
            Logger.i(TAG, "control device result： " + result);
            // This reply skips checkReplay, and the parse is outside a try, so a Gson exception
            // propagates to the caller.
            AiotJhkDevicesReply controlReply = new Gson().fromJson(result, AiotJhkDevicesReply.class);
            if (controlReply != null && controlReply.payload != null && "SUCCESS".equals(controlReply.payload.status)) {
                return true;
            }
        } else if (bean != null) {
            Logger.i(TAG, "control device err： " + bean.getErrorMsg());
        }

        return false;
    }

    /**
     * 获取厂商返回的设备状态数据
     */
    public List<Devices> queryDeviceState(List<AiotDevice> aiotDevices) {
        // Null or empty input returns null without a network call; callers should treat null as
        // "no state", whatever the cause.
        if (null == aiotDevices || 0 == aiotDevices.size()) return null;
        String resultDataXml = RequestInfoGeneratorJhk.getQueryRequest("connector.device.QUERY", aiotDevices);

        // No checkReplay here either; an expired token gives null without triggering a refresh.
        String result = HiCloudServiceFactory.getIotService().devicesQuery(JHK_AIOT_DOMAIN, useHttps, resultDataXml);
        Logger.i(TAG, " get device states result : " + result);
        try {
            AiotJhkDevicesReply deviceReply = new Gson().fromJson(result, AiotJhkDevicesReply.class);
            if (deviceReply != null && deviceReply.payload != null && "SUCCESS".equals(deviceReply.payload.status)) {
                return deviceReply.payload.devices;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 本地缓存的房间列表
     */
    public List<Room> getCachedRoomLists() {
        return mRoomLists;
    }

    /**
     * The first cached room; fetches the room list when none is cached (network, call off the
     * main thread). Null when the account has no room.
     */
    public Room getDefaultAddRoom() {
        // Only a null cache triggers a fetch. For example, if the last fetch returned an empty
        // list, mRoomLists is [] and the method returns null without asking again.
        if (mRoomLists == null) getRoomList();
        return mRoomLists == null || mRoomLists.isEmpty() ? null : mRoomLists.get(0);
    }

    /**
     * 原来厂商返回的房间列表 -json格式
     */
    public List<Room> getRoomList() {
        String resultDataXml = RequestInfoGeneratorJhk.getRequest();
        String result = HiCloudServiceFactory.getIotService().roomsList(JHK_AIOT_DOMAIN, useHttps, resultDataXml);
        Logger.i(TAG, " get roomlist : " + result);
        checkReplay(result);
        try {
            AiotJhkRoomsReply bean = new Gson().fromJson(result, AiotJhkRoomsReply.class);
            if (bean != null && bean.payload != null && "SUCCESS".equals(bean.payload.status)) {
                // The cache is replaced only on success, and the same list object is handed back,
                // so callers share the cached instance.
                mRoomLists = bean.payload.rooms;
                return mRoomLists;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 厂商返回的三方平台列表
     */
    public List<Partner> getThirdPlatformList() {

        String resultDataXml = RequestInfoGeneratorJhk.getRequest();
        String result = HiCloudServiceFactory.getIotService().partnersList(JHK_AIOT_DOMAIN, useHttps, resultDataXml);
        Logger.d(TAG, " get partner list result : " + result);
        checkReplay(result);
        try {
            AiotJhkPartnerReply bean = new Gson().fromJson(result, AiotJhkPartnerReply.class);

            if (bean != null && bean.payload != null && "SUCCESS".equals(bean.payload.status)) {
                // Returns the partner list from the payload; it may be null even when the status
                // is "SUCCESS".
                return bean.payload.partner;
            }
        } catch (Exception e) {
            Logger.d(TAG, " get partner list json exception : " + e);
            return null;
        }
        return null;
    }

    /**
     * 单个三方平台详情
     */
    public List<Partner> getThirdPlatformDetail(AiotPlatform aiotPlatform) {
        // Unlike the other getRequest calls, this one passes true as the third argument, together
        // with the platform code as the id.
        String resultDataXml = RequestInfoGeneratorJhk.getRequest(null, aiotPlatform.getPlatformcode(), true);

        String result = HiCloudServiceFactory.getIotService().partnersDetail(JHK_AIOT_DOMAIN, useHttps, resultDataXml);
        Logger.d(TAG, " get partner detail result : " + result);
        checkReplay(result);
        try {
            AiotJhkPartnerReply bean = new Gson().fromJson(result, AiotJhkPartnerReply.class);
            if (bean != null && bean.payload != null && "SUCCESS".equals(bean.payload.status)) {
                return bean.payload.partner;
            }
        } catch (Exception e) {
            Logger.d(TAG, " get partner detail json exception : " + e);
            return null;
        }
        return null;
    }

    /**
     * 开始授权三方平台，有OAuth2功能的三方平台
     */
    public boolean startOauthPartner(String authResult, String partnerId) {
        Logger.i(TAG, "start auth  bindToHiCloud >>>>>>  ");
        // Both the OAuth result and the partner id are required; either one null returns false
        // without a request.
        if (authResult == null || partnerId == null) {
            return false;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("thirdPlatformId", partnerId);
        // The OAuth result is URL-decoded and then prefixed, so "ab%2Fc" is sent as "code=ab/c".
        // The single-argument decode uses the platform default charset.
        params.put("callbackParams", "code=" + URLDecoder.decode(authResult));

        // The access token is added only when a sign-on session exists; without one the request is
        // still sent without it.
        SignonReplyInfo signonInfo = SignonManager.getInstance().getSingonInfo();
        if (signonInfo != null) {
            params.put("accessToken", signonInfo.getToken());
        }
        // Only the parameter names are logged, so the token value does not reach the log.
        Logger.i(TAG, " bindToHiCloud send param:  " + params.keySet());
        String result = HiCloudServiceFactory.getHiCloudAccountService().getThirdBindInfo(
                "account.tvcloud.example", useHttps, params);
        Logger.i(TAG, " bindToHiCloud: " + result);

        checkReplay(result);
        try {
            GetThirdBindInfoReply replyInfo = new com.google.gson.Gson().fromJson(result, GetThirdBindInfoReply.class);
            // Success here means accountInfo.resultCode == 0, a different reply shape from the IoT
            // payload status used elsewhere.
            if (replyInfo != null && replyInfo.accountInfo != null && replyInfo.accountInfo.resultCode == 0) {
                Logger.i(TAG, " bind to hicloud sucess");
                return true;
            } else if (replyInfo != null && replyInfo.accountInfo != null) {
                // The known error codes only pick a log message; every non-zero result still ends
                // in false.
                if (replyInfo.accountInfo.errorCode == 201807) {
                    Logger.e(TAG, " 授权信息已存在 ");
                } else if (replyInfo.accountInfo.errorCode == 201019) {
                    Logger.e(TAG, " 授权失败了 ");
                } else if (replyInfo.accountInfo.errorCode == 201805) {
                    Logger.e(TAG, " 绑定失效或已过期 ");
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 没有绑定过日华聚且尚未授权时，自动授权日华聚
     *
     * @return returns the auth status of jhl
     */
    public boolean autoAuthJHL() {
        // Order matters. isJHLOnceBound makes a network call and may set isJHLAlreadyAuth as a
        // side effect, and the && reads the flag only after that call. Example: onceBound "0" with
        // linkStatus "linked" makes the first check true, but the flag is now true, so authJHL is
        // skipped and true is returned. With onceBound "1", no authorization is attempted and the
        // current flag is returned.
        if (!isJHLOnceBound() && !isJHLAlreadyAuth) {
            Logger.d(TAG, " start auto auth jhl >>>>> ");
            authJHL();
            Logger.d(TAG, " end auto auth jhl >>>>> " + isJHLAlreadyAuth);
        }
        return isJHLAlreadyAuth;
    }

    public boolean authJHL() {
        // Posts a link request for partner "1001". The log text calls this both auth and sync, so
        // it also runs when already linked.
        String reqData = RequestInfoGeneratorJhk.getRequest(null, "1001", false);

        UniversalBean bean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/1.0/iot/partners/devices/link", reqData, true);
        Logger.i(TAG, "auth or sync jhl device： " + bean);

        if (bean != null && bean.isSuccess()) {
            String result = bean.getResult();
            Logger.i(TAG, "auth or sync success： " + result);
            checkReplay(result);
            AiotJhkBaseReply authReply = new Gson().fromJson(result, AiotJhkBaseReply.class);
            if (authReply != null && authReply.payload != null && "SUCCESS".equals(authReply.payload.status)) {
                // The flag is set only on a "SUCCESS" payload; a failed call leaves it unchanged
                // rather than clearing it.
                isJHLAlreadyAuth = true;
                return true;
            }
        } else if (bean != null) {
            Logger.i(TAG, "auth or sync jhl failed： " + bean.getErrorMsg());
        }
        return false;
    }

    /**
     * 解授权日华聚
     */
    public boolean cancelGrantJHL() {
        // Posts an UNLINK action to the unlink endpoint for partner "1001"; the flag is cleared
        // only if the payload reports "SUCCESS".
        String reqData = RequestInfoGeneratorJhk.getRequest("connector.device.UNLINK", "1001", false);

        UniversalBean bean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/1.0/iot/devices/unlink", reqData, true);
        Logger.i(TAG, "cancel auth jhl ： " + bean);

        if (bean != null && bean.isSuccess()) {
            String result = bean.getResult();
            Logger.i(TAG, "ancel auth jhl ： " + result);
            checkReplay(result);
            AiotJhkBaseReply reply = new Gson().fromJson(result, AiotJhkBaseReply.class);
            if (reply != null && reply.payload != null && "SUCCESS".equals(reply.payload.status)) {
                isJHLAlreadyAuth = false;
                return true;
            }
        }
        return false;
    }

    public boolean getAuthStatusJHL() {
        String reqData = RequestInfoGeneratorJhk.getRequest(null, "1001", false);

        UniversalBean bean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/1.0/iot/partners/devices/link_status", reqData, true);
        Logger.i(TAG, "get jhl auth status： " + bean);

        if (bean != null && bean.isSuccess()) {
            String result = bean.getResult();
            Logger.i(TAG, "get jhl auth status： " + result);
            checkReplay(result);
            AiotJhkBaseReply reply = new Gson().fromJson(result, AiotJhkBaseReply.class);
            if (reply != null && reply.payload != null && "SUCCESS".equals(reply.payload.status)) {
                // Only "linked" sets the flag. Any other status returns false but leaves a
                // previously true flag as it was, so this call never clears it.
                if ("linked".equals(reply.payload.linkStatus)) {
                    isJHLAlreadyAuth = true;
                    return true;
                }
            }
        } else if (bean != null) {
            Logger.i(TAG, "get jhl auth error： " + bean.getErrorMsg());
        }
        return false;
    }

    /**
     * 是否绑定过日华聚；未绑定过但已授权时，记录授权状态
     */
    public boolean isJHLOnceBound() {
        // Same link_status request as getAuthStatusJHL, but read for the onceBound field.
        String reqData = RequestInfoGeneratorJhk.getRequest(null, "1001", false);

        UniversalBean bean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/1.0/iot/partners/devices/link_status", reqData, true);
        Logger.i(TAG, "get jhl auth status： " + bean);

        if (bean != null && bean.isSuccess()) {
            String result = bean.getResult();
            Logger.i(TAG, "get jhl auth status： " + result);
            checkReplay(result);
            AiotJhkBaseReply reply = new Gson().fromJson(result, AiotJhkBaseReply.class);
            if (reply != null && reply.payload != null && "SUCCESS".equals(reply.payload.status)) {
                Logger.i(TAG, " is jhl onceBound: " + reply.payload.onceBound);
                // 0:未绑定 1：已绑定
                if ("0".equals(reply.payload.onceBound)) {
                    // Records an existing link without reporting it through the return value;
                    // autoAuthJHL relies on this to skip authJHL.
                    if ("linked".equals(reply.payload.linkStatus)) {
                        isJHLAlreadyAuth = true;
                    }
                    return false;
                } else {
                    return true;
                }
            }
        } else if (bean != null) {
            Logger.i(TAG, "get jhl auth error： " + bean.getErrorMsg());
        }
        return false;
    }

    /**
     * 日华聚支持设备品类列表
     */
    public List<Supportjhldevtype> getJhlDeviceTypeList() {
        // Requests the supported device categories for partner "1001"; null means the request or
        // status failed, or the payload had no list.
        String reqData = RequestInfoGeneratorJhk.getRequest(null, "1001", false);

        UniversalBean bean = HiCloudServiceFactory.getUniversalService()
                .post("https://" + JHK_AIOT_DOMAIN + "/1.0/iot/devices/type/list", reqData, true);
        Logger.i(TAG, "get jhl supported jhl device type status： " + bean);

        if (bean != null && bean.isSuccess()) {
            String result = bean.getResult();
            Logger.i(TAG, "get jhl supported jhl device type status： " + result);
            checkReplay(result);
            AiotJhkSupportJhlTypesReply reply = new Gson().fromJson(result, AiotJhkSupportJhlTypesReply.class);
            if (reply != null && reply.payload != null && "SUCCESS".equals(reply.payload.status)) {
                return reply.payload.types;
            }
        } else if (bean != null) {
            Logger.i(TAG, "get jhl auth error： " + bean.getErrorMsg());
        }
        return null;
    }

    /**
     * check返回错误时是否出现token失效情况
     */
    private void checkReplay(String result) {
        // Detection is a plain substring test on the raw text. A reply containing both "errorDesc"
        // and "accessToken" anywhere triggers a refresh, but the current call is not retried and
        // still parses this same reply.
        if (result != null && result.contains("errorDesc") && result.contains("accessToken")) { //token失效
            Logger.e(TAG, " token invalid err !!");
            Logger.i(TAG, " start refresh token");
            // The refresh runs on the calling thread, inside whichever request method got the
            // failing reply.
            SmartBoxApplication.getInstance().refreshToken();
            Logger.i(TAG, " end refresh token");
        }
    }

    /**
     * A null context is allowed and returns the existing instance. The application context is
     * stored rather than the one passed in, and only when none is held yet.
     */
    public static SmartHomeMgrJhk getInstance(@Nullable Context context) {
        if (context != null && SingletonHolder.instance.mContextRef == null) {
            SingletonHolder.instance.mContextRef = new WeakReference<>(context.getApplicationContext());
        }
        return SingletonHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static SmartHomeMgrJhk instance = new SmartHomeMgrJhk();
    }
}
