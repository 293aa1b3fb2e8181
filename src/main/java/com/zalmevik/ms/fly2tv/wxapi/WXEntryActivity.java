/*
 * Receives the WeChat login callback: on creation and on each new intent it hands the intent to
 * the WeChat API, whose onReq and onResp only log, then reads the same intent's extras as an
 * authorization response. A successful response whose state is "wechat_login" has its code passed
 * to OauthLoginManager. Every path through handleCusIntent ends by finishing the activity, so it
 * never stays on screen.
 */
package com.zalmevik.ms.fly2tv.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.login.OauthLoginManager;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信登录回调Activity类
 */
public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_login);
        Log.v("tiaoshi", "wxentry  oncreate---");

        // The third argument asks the SDK to check the app signature; api is kept for reuse in
        // onNewIntent.
        api = WXAPIFactory.createWXAPI(this, UtilTools.getWeChatAppId(this), true);

        boolean result = api.handleIntent(getIntent(), this);
        Log.v("tiaoshi", "result ----"+result);
        handleCusIntent(getIntent());
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns this intent rather than the one the activity was created
        // with.
        setIntent(intent);
        boolean result2 = api.handleIntent(intent, this);
        Log.v("tiaoshi", "result2 ----"+result2);
        handleCusIntent(intent);
    }

    protected void handleCusIntent(Intent intent) {
        if(intent == null) {
            finish();
            return;
        }
        // Parsed straight from the extras whether or not the SDK treated the intent as a login
        // response.
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());

        // WeChat reports success as errCode 0; any other code closes the activity without
        // notifying anyone.
        if(resp.errCode == 0) {
            String code = resp.code;
            String state = resp.state;
            // the authorization code is a credential and is kept out of the logs
            HiLog.d(TAG,"SendAuth:" + state);

            // Any other state ends the activity without notifying the login manager.
            if ("wechat_login".equals(state)) {
                OauthLoginManager.notifyWeChatLoginResult(code);
                finish();
            }else {
                Log.v("tiaoshi", "code---received");
                finish();
            }
        } else {
            finish();
        }
    }

    public void onReq(BaseReq req) {
        Log.v("tiaoshi", "resp--:"+req.getType()+ " openId:"+req.openId);
    }

    public void onResp(BaseResp resp) {
        Log.v("tiaoshi", "resp--Type:"+resp.getType()+" openId:"+resp.openId+" transaction:"+resp.transaction+" toString:"+resp.toString());
    }

}
