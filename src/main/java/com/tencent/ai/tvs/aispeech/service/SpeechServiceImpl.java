/*
 * Implements SpeechService by filling a request object, sending it through
 * WupManager.sendOneOneRequest to the "DobbyTVSOCMS" service under the matching function name, and
 * converting the reply into TVS types. Each method handles failures in the same way: a reply with
 * a non-zero retCode is logged, reported through ReportManager and passed to callback.onError with
 * that code, while a transport error is reported and forwarded. The two device methods first read
 * the logged-in account from LoginProxy and attach its platform, app id and open id to the
 * request. If the platform is null, they fail at once with -233004 and send no request.
 */
package com.tencent.ai.tvs.aispeech.service;

import SmartService.AISpeechItem;
import SmartService.GetBotAISpeechOptionReq;
import SmartService.GetBotAISpeechOptionResp;
import SmartService.GetDeviceAISpeechReq;
import SmartService.GetDeviceAISpeechResp;
import SmartService.SetDeviceAISpeechReq;
import SmartService.SetDeviceAISpeechResp;
import SmartService.TTSConfigs;
import SmartService.TVSOCMSAcctBaseInfo;

import androidx.annotation.NonNull;

import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.base.log.DMLog;
import com.tencent.ai.tvs.base.report.ReportManager;
import com.tencent.ai.tvs.base.util.TvsDeviceUtil;
import com.tencent.ai.tvs.base.wup.WupManager;
import com.tencent.ai.tvs.core.account.TVSAccountInfo;
import com.tencent.ai.tvs.core.common.TVSAISpeechItem;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.core.common.TVSTTSConfig;
import com.tencent.ai.tvs.env.ELoginPlatform;

import java.util.ArrayList;

public class SpeechServiceImpl implements SpeechService {

    /**
     * Captured once per instance; getDeviceAISpeech calls WupManager.get() again instead of using
     * this field.
     */
    private WupManager wupManager = WupManager.get();

    @Override
    public void getBotAISpeechOption(String appKey, @NonNull final TVSCallback1<ArrayList<TVSAISpeechItem>> callback) {
        GetBotAISpeechOptionReq getBotAISpeechOptionReq = new GetBotAISpeechOptionReq();
        // The key goes through TvsDeviceUtil.getAppKey instead of being sent exactly as given.
        getBotAISpeechOptionReq.strAppKey = TvsDeviceUtil.getAppKey(appKey);
        // A fresh response object is supplied for each call, so replies from different calls never
        // share state.
        wupManager.sendOneOneRequest("DobbyTVSOCMS","getBotAISpeechOption","request", getBotAISpeechOptionReq,
                "response", new GetBotAISpeechOptionResp(), new WupManager.WupOneOneCallback<GetBotAISpeechOptionResp>() {

                    @Override
                    public void onSuccess(GetBotAISpeechOptionResp data) {
                        handleResponse(data);
                    }

                    public void handleResponse(GetBotAISpeechOptionResp getBotAISpeechOptionResp) {
                        // A delivered reply can still be a business failure; only retCode 0 counts
                        // as success.
                        if (getBotAISpeechOptionResp.retCode != 0) {
                            DMLog.i().business().err(getBotAISpeechOptionResp.retCode, getBotAISpeechOptionResp.errMsg).log();
                            ReportManager.reportClientError("DobbyTVSOCMS", "getBotAISpeechOption", getBotAISpeechOptionResp.retCode, getBotAISpeechOptionResp.errMsg);
                            callback.onError(getBotAISpeechOptionResp.retCode);
                            return;
                        }
                        ArrayList<TVSAISpeechItem> result = new ArrayList<>();
                        // Maps server items one to one and keeps their order; an empty list still
                        // ends in onSuccess with an empty result.
                        for (AISpeechItem item : getBotAISpeechOptionResp.aiSpeechLists){
                            TVSAISpeechItem tvsaiSpeechItem = new TVSAISpeechItem();
                            tvsaiSpeechItem.speechID = item.strSpeechID;
                            tvsaiSpeechItem.speechName = item.strSpeechName;
                            tvsaiSpeechItem.isDefaultOption = item.strIsDefaultOption;
                            // Every item gets its own TVSTTSConfig carrying the server's speed and
                            // volume.
                            tvsaiSpeechItem.ttsConfig = new TVSTTSConfig();
                            tvsaiSpeechItem.ttsConfig.speed = item.iSpeed;
                            tvsaiSpeechItem.ttsConfig.volume = item.iVolume;
                            result.add(tvsaiSpeechItem);
                        }
                        callback.onSuccess(result);

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Transport failures are reported but not written to DMLog, unlike
                        // non-zero retCode replies.
                        ReportManager.reportClientError("DobbyTVSOCMS", "getBotAISpeechOption", errorCode, errorMsg);
                        callback.onError(errorCode);
                    }
                });
    }

    @Override
    public void getDeviceAISpeech(String productId, String dsn, @NonNull final TVSCallback1<TVSAISpeechItem> callback) {

        TVSAccountInfo accountInfo = LoginProxy.getInstance().getAuthDelegate().getAccountInfo();

        // Checked before any request is built; a null platform fails with -233004 without
        // contacting the server.
        if (null == accountInfo.getPlatform()){
            callback.onError(-233004);
            return;
        }

        GetDeviceAISpeechReq getDeviceAISpeechReq = new GetDeviceAISpeechReq();
        getDeviceAISpeechReq.strProductID = productId;
        getDeviceAISpeechReq.strDSN = dsn;

        TVSOCMSAcctBaseInfo tvsocmsAcctBaseInfo = new TVSOCMSAcctBaseInfo();

        // The SDK platform is converted to the server's account type through
        // ELoginPlatform.toInternalEnum.
        tvsocmsAcctBaseInfo.eAcctType = ELoginPlatform.toInternalEnum(accountInfo.getPlatform());
        tvsocmsAcctBaseInfo.strAcctAppId = accountInfo.getAppId();
        tvsocmsAcctBaseInfo.strAcctId = accountInfo.getOpenID();
        // The account block identifies whose device setting is read, together with product id and
        // dsn.
        getDeviceAISpeechReq.userAcctInfo = tvsocmsAcctBaseInfo;

        WupManager.get().sendOneOneRequest("DobbyTVSOCMS", "getDeviceAISpeech", "request", getDeviceAISpeechReq, "response",
                new GetDeviceAISpeechResp(), new WupManager.WupOneOneCallback<GetDeviceAISpeechResp>() {
                    @Override
                    public void onSuccess(GetDeviceAISpeechResp data) {
                        handleResponse(data);
                    }
                    public void handleResponse(GetDeviceAISpeechResp getDeviceAISpeechResp) {
                        // Same retCode rule as in getBotAISpeechOption: log, report, then hand the
                        // code to onError.
                        if (getDeviceAISpeechResp.retCode != 0) {
                            DMLog.i().business().err(getDeviceAISpeechResp.retCode, getDeviceAISpeechResp.errMsg).log();
                            ReportManager.reportClientError("DobbyTVSOCMS", "getDeviceAISpeech", getDeviceAISpeechResp.retCode, getDeviceAISpeechResp.errMsg);
                            callback.onError(getDeviceAISpeechResp.retCode);
                            return;
                        }
                        // Builds a single item from aiSpeechItem, using the same field mapping as
                        // the list call.
                        TVSAISpeechItem tvsaiSpeechItem = new TVSAISpeechItem();
                        tvsaiSpeechItem.speechID = getDeviceAISpeechResp.aiSpeechItem.strSpeechID;
                        tvsaiSpeechItem.speechName = getDeviceAISpeechResp.aiSpeechItem.strSpeechName;
                        tvsaiSpeechItem.isDefaultOption = getDeviceAISpeechResp.aiSpeechItem.strIsDefaultOption;
                        tvsaiSpeechItem.ttsConfig = new TVSTTSConfig();
                        tvsaiSpeechItem.ttsConfig.speed = getDeviceAISpeechResp.aiSpeechItem.iSpeed;
                        tvsaiSpeechItem.ttsConfig.volume = getDeviceAISpeechResp.aiSpeechItem.iVolume;

                        callback.onSuccess(tvsaiSpeechItem);

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ReportManager.reportClientError("DobbyTVSOCMS", "getDeviceAISpeech", errorCode, errorMsg);
                        callback.onError(errorCode);

                    }
                });
    }

    @Override
    public void setDeviceAISpeech(String productId, String dsn, String speechID, TVSTTSConfig ttsConfig, @NonNull final TVSCallback callback) {

        TVSAccountInfo accountInfo = LoginProxy.getInstance().getAuthDelegate().getAccountInfo();
        // Same account precondition and -233004 error code as getDeviceAISpeech.
        if (null == accountInfo.getPlatform()){
            callback.onError(-233004);
            return;
        }

        SetDeviceAISpeechReq setDeviceAISpeechReq = new SetDeviceAISpeechReq();
        setDeviceAISpeechReq.strProductID = productId;
        setDeviceAISpeechReq.strDSN = dsn;

        TVSOCMSAcctBaseInfo tvsocmsAcctBaseInfo = new TVSOCMSAcctBaseInfo();
        tvsocmsAcctBaseInfo.eAcctType = ELoginPlatform.toInternalEnum(accountInfo.getPlatform());
        tvsocmsAcctBaseInfo.strAcctAppId = accountInfo.getAppId();
        tvsocmsAcctBaseInfo.strAcctId = accountInfo.getOpenID();

        setDeviceAISpeechReq.userAcctInfo = tvsocmsAcctBaseInfo;

        setDeviceAISpeechReq.strSpeechID = speechID;

        // With a null ttsConfig, ttsConfigs stays unset and the request carries only the speech
        // id.
        if (null != ttsConfig){
            setDeviceAISpeechReq.ttsConfigs = new TTSConfigs(ttsConfig.speed, ttsConfig.volume);
        }

        wupManager.sendOneOneRequest("DobbyTVSOCMS", "setDeviceAISpeech", "request", setDeviceAISpeechReq, "response",
                new SetDeviceAISpeechResp(), new WupManager.WupOneOneCallback<SetDeviceAISpeechResp>() {
                    @Override
                    public void onSuccess(SetDeviceAISpeechResp data) {
                        handleResponse(data);
                    }
                    public void handleResponse(SetDeviceAISpeechResp setDeviceAISpeechResp) {
                        if (setDeviceAISpeechResp.retCode != 0) {
                            DMLog.i().business().err(setDeviceAISpeechResp.retCode, setDeviceAISpeechResp.errMsg).log();
                            ReportManager.reportClientError("DobbyTVSOCMS", "setDeviceAISpeech", setDeviceAISpeechResp.retCode, setDeviceAISpeechResp.errMsg);
                            callback.onError(setDeviceAISpeechResp.retCode);
                            return;
                        }
                        // Success carries no data; the caller learns only that retCode was 0.
                        callback.onSuccess();

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Reported under "setDeviceAISpeech" so that transport errors can be told
                        // apart from the other two calls.
                        ReportManager.reportClientError("DobbyTVSOCMS", "setDeviceAISpeech", errorCode, errorMsg);
                        callback.onError(errorCode);

                    }
                });
    }
}
