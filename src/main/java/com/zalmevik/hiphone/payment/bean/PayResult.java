/*
 * Splits a pay result string on ";" and keeps the braced value of the resultStatus, result and
 * memo parts. Unrecognised parts are skipped, and an empty input leaves all three null.
 */
package com.zalmevik.hiphone.payment.bean;

import android.text.TextUtils;

/** Alipay's result string "resultStatus={..};memo={..};result={..}" split into its parts. */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            // Checked before "result", because "resultStatus" also starts with "result".
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    private String gatValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between "key={" and the last "}": for "memo={ok}" the prefix is 6 long
        // and the brace is at 8, giving "ok". A part whose last brace falls inside the prefix
        // gives "".
        int end = content.lastIndexOf("}");
        return end < prefix.length() ? "" : content.substring(content.indexOf(prefix) + prefix.length(), end);
    }

    public String getResultStatus() { return resultStatus; }
    public String getResult() { return result; }
    public String getMemo() { return memo; }
}
