package com.zalmevik.hiphone.payment.util;

import com.zalmevik.hiphone.webappbase.util.AndroidUtils;

/** Payment constants: pay platforms the screen offers (1 Alipay, 2 WeChat, 99 card). */
public class PayConst {
    public static String WX_APP_ID = "";
    public static final String[] platformList = new String[]{"1", "2", "99"};
    public static final String[] RETRYERRORS = AndroidUtils.RETRYERRORS;
}
