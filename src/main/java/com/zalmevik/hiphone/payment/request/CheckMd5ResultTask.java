/*
 * Runs the signature-key check through the application's payment service in the background. It
 * yields null, which reaches the handler as msg.obj, when the application or its service is not
 * there.
 */
package com.zalmevik.hiphone.payment.request;

import com.zalmevik.hiphone.payment.PaymentApplication;

import java.util.HashMap;

/** "Md5Verification" request: PaymentServiceManager.getMd5VerificationResult. */
public class CheckMd5ResultTask extends ChcaHttpTask {
    @Override
    protected Object request(HashMap<String, String> params) {
        if (PaymentApplication.mApp == null || PaymentApplication.mApp.mPaymentService == null) {
            return null;
        }
        return PaymentApplication.mApp.mPaymentService.getMd5VerificationResult(params);
    }
}
