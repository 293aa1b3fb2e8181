/*
 * Receives the result of a WeChat pay request. The launching intent, and any later one, is handed
 * to the WeChat SDK, which calls back onResp on this activity. For a pay response the activity
 * records success on the shared application flag, shows a toast and closes.
 */
package com.zalmevik.hiphone.payment.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalmevik.hiphone.payment.PaymentApplication;
import com.zalmevik.hiphone.payment.R;
import com.zalmevik.hiphone.payment.util.PayConst;
import com.zalmevik.hiphone.payment.util.PayLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.pay_result);
		
    	api = WXAPIFactory.createWXAPI(this, PayConst.WX_APP_ID);
        // handleIntent dispatches the request or response carried by the intent to onReq or onResp
        // of this activity.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}	

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		PayLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// Responses of any other type leave the activity open and the flag unchanged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Only errCode 0 counts as success; every other code sets the flag to false.
			if (resp.errCode == 0) {//成功
				PaymentApplication.mApp.isSuccess = true;
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				
			} else {//失败
				PaymentApplication.mApp.isSuccess = false;
				Toast.makeText(this, "支付失败，请重新支付或者选择其他支付方式", Toast.LENGTH_SHORT).show();
			}	
			finish();
		}
	}
}
