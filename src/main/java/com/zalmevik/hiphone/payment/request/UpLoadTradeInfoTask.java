/*
 * Sends trade info through the application's payment service off the main thread; returns null
 * when the application or its service is missing.
 */
package com.zalmevik.hiphone.payment.request;

import com.zalmevik.hiphone.payment.PaymentApplication;

import java.util.HashMap;

/** "UploadTradeInfo" request: PaymentServiceManager.upLoadTradeInfo. */
public class UpLoadTradeInfoTask extends ChcaHttpTask {
    @Override
    protected Object request(HashMap<String, String> params) {
        if (PaymentApplication.mApp == null || PaymentApplication.mApp.mPaymentService == null) {
            return null;
        }
        return PaymentApplication.mApp.mPaymentService.upLoadTradeInfo(params);
    }
}
