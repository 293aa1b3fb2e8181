// Stand-in for com.tencent.ai.tvs.base.wup.WupManager (Tencent TVS WUP client) together with the two TVS services
// it reaches, answered in process: "DobbyCPMember" (membership: nobody has paid, so no account or device is a
// member) and "DobbyTVSOCMS" (speaking voices: the options come from tvs_speech_options.json next to this class,
// each device's choice per account is kept in memory). The reply fills the response object given and arrives on
// the main thread.
package com.tencent.ai.tvs.base.wup;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import SmartService.AISpeechItem;
import SmartService.GetBotAISpeechOptionReq;
import SmartService.GetBotAISpeechOptionResp;
import SmartService.GetDeviceAISpeechReq;
import SmartService.GetDeviceAISpeechResp;
import SmartService.QueryDeviceStatusReq;
import SmartService.QueryDeviceStatusRsp;
import SmartService.QueryMemberStatusReq;
import SmartService.QueryMemberStatusRsp;
import SmartService.SetDeviceAISpeechReq;
import SmartService.SetDeviceAISpeechResp;
import SmartService.TVSOCMSAcctBaseInfo;

public class WupManager {
    public static final int ERR_UNKNOWN_FUNC = -10;
    public static final int CODE_BAD_ACCOUNT = 10001;
    public static final int CODE_BAD_DEVICE = 10002;
    public static final int CODE_UNKNOWN_SPEECH = 10003;
    /** Membership times of someone who never paid. */
    private static final String NO_TIME = "1970-01-01 00:00:00";

    public interface WupOneOneCallback<T> {
        void onSuccess(T rsp);

        void onError(int errCode, String errMsg);
    }

    private static final WupManager INSTANCE = new WupManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, AISpeechItem> deviceSpeech = new HashMap<>();
    private List<AISpeechItem> options;

    public static WupManager get() {
        return INSTANCE;
    }

    /**
     * The servant, func, request and response objects are answered directly in this stub, and
     * reqKey and rspKey are ignored. The library's client sends the request to the TVS servers and
     * fills the response from their reply.
     */
    public <T> void sendOneOneRequest(String servant, String func, String reqKey, Object req, String rspKey,
                                      final T rspProto, final WupOneOneCallback<T> callback) {
        final boolean known;
        synchronized (this) {
            known = serve(servant + "." + func, req, rspProto);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    callback.onSuccess(rspProto);
                } else {
                    callback.onError(ERR_UNKNOWN_FUNC, "no such function");
                }
            }
        });
    }

    private boolean serve(String call, Object req, Object rsp) {
        switch (call) {
            case "DobbyCPMember.getMemberStatus": {
                QueryMemberStatusReq q = (QueryMemberStatusReq) req;
                QueryMemberStatusRsp r = (QueryMemberStatusRsp) rsp;
                if (empty(q.sAcctOpenId)) {
                    r.iCode = CODE_BAD_ACCOUNT;
                    r.sErrMsg = "invalid account";
                } else {
                    r.iVIP = 0;
                    r.sStartTime = NO_TIME;
                    r.sExpireTime = NO_TIME;
                }
                return true;
            }
            case "DobbyCPMember.getDeviceStatus": {
                QueryDeviceStatusReq q = (QueryDeviceStatusReq) req;
                QueryDeviceStatusRsp r = (QueryDeviceStatusRsp) rsp;
                if (empty(q.sAcctOpenId)) {
                    r.iCode = CODE_BAD_ACCOUNT;
                    r.sErrMsg = "invalid account";
                } else if (empty(q.sDevId)) {
                    r.iCode = CODE_BAD_DEVICE;
                    r.sErrMsg = "invalid device";
                } else {
                    r.iStatus = 0;
                    r.iAmt = 0;
                    r.eAmtUnit = 0;
                }
                return true;
            }
            case "DobbyTVSOCMS.getBotAISpeechOption": {
                GetBotAISpeechOptionReq q = (GetBotAISpeechOptionReq) req;
                GetBotAISpeechOptionResp r = (GetBotAISpeechOptionResp) rsp;
                if (empty(q.strAppKey)) {
                    r.retCode = CODE_BAD_DEVICE;
                    r.errMsg = "empty app key";
                } else {
                    for (AISpeechItem o : options()) {
                        r.aiSpeechLists.add(copy(o));
                    }
                }
                return true;
            }
            case "DobbyTVSOCMS.getDeviceAISpeech": {
                GetDeviceAISpeechReq q = (GetDeviceAISpeechReq) req;
                GetDeviceAISpeechResp r = (GetDeviceAISpeechResp) rsp;
                String key = key(q.strProductID, q.strDSN, q.userAcctInfo);
                if (key == null) {
                    r.retCode = CODE_BAD_ACCOUNT;
                    r.errMsg = "invalid account or device";
                } else {
                    AISpeechItem chosen = deviceSpeech.get(key);
                    r.aiSpeechItem = copy(chosen != null ? chosen : defaultOption());
                }
                return true;
            }
            case "DobbyTVSOCMS.setDeviceAISpeech": {
                SetDeviceAISpeechReq q = (SetDeviceAISpeechReq) req;
                SetDeviceAISpeechResp r = (SetDeviceAISpeechResp) rsp;
                String key = key(q.strProductID, q.strDSN, q.userAcctInfo);
                AISpeechItem option = option(q.strSpeechID);
                if (key == null) {
                    r.retCode = CODE_BAD_ACCOUNT;
                    r.errMsg = "invalid account or device";
                } else if (option == null) {
                    r.retCode = CODE_UNKNOWN_SPEECH;
                    r.errMsg = "unknown speech " + q.strSpeechID;
                } else {
                    AISpeechItem before = deviceSpeech.get(key);
                    AISpeechItem item = copy(option);
                    if (q.ttsConfigs != null) {
                        item.iSpeed = q.ttsConfigs.iSpeed;
                        item.iVolume = q.ttsConfigs.iVolume;
                    } else if (before != null) {
                        item.iSpeed = before.iSpeed;
                        item.iVolume = before.iVolume;
                    }
                    deviceSpeech.put(key, item);
                }
                return true;
            }
            default:
                return false;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String key(String productId, String dsn, TVSOCMSAcctBaseInfo acct) {
        if (acct == null || empty(acct.strAcctId) || empty(productId) || empty(dsn)) {
            return null;
        }
        return productId + "/" + dsn + "/" + acct.eAcctType + "/" + acct.strAcctId;
    }

    private List<AISpeechItem> options() {
        if (options == null) {
            try (Reader r = new InputStreamReader(WupManager.class.getResourceAsStream("tvs_speech_options.json"),
                    StandardCharsets.UTF_8)) {
                options = new ArrayList<>(Arrays.asList(new Gson().fromJson(r, AISpeechItem[].class)));
            } catch (Exception e) {
                throw new IllegalStateException("TVS speech options data missing", e);
            }
        }
        return options;
    }

    private AISpeechItem option(String id) {
        for (AISpeechItem o : options()) {
            if (o.strSpeechID.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private AISpeechItem defaultOption() {
        for (AISpeechItem o : options()) {
            if ("1".equals(o.strIsDefaultOption)) {
                return o;
            }
        }
        return options().get(0);
    }

    private static AISpeechItem copy(AISpeechItem o) {
        AISpeechItem c = new AISpeechItem();
        c.strSpeechID = o.strSpeechID;
        c.strSpeechName = o.strSpeechName;
        c.strIsDefaultOption = o.strIsDefaultOption;
        c.iSpeed = o.iSpeed;
        c.iVolume = o.iVolume;
        return c;
    }
}
