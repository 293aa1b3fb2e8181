/*
 * Fetches card-pay info through the application's payment service off the main thread; null when
 * the application or its service is not set up.
 */
package com.zalmevik.hiphone.payment.request;

import com.zalmevik.hiphone.payment.PaymentApplication;

import java.util.HashMap;

/** "GetCardPayInfo" request: PaymentServiceManager.getCardPayInfo. */
public class GetCardPayInfoTask extends ChcaHttpTask {
    @Override
    protected Object request(HashMap<String, String> params) {
        if (PaymentApplication.mApp == null || PaymentApplication.mApp.mPaymentService == null) {
            return null;
        }
        return PaymentApplication.mApp.mPaymentService.getCardPayInfo(params);
    }
}
