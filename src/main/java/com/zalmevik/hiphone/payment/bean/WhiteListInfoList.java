package com.zalmevik.hiphone.payment.bean;

import java.util.List;

/** White list reply: result code, total count and the listed apps. */
public class WhiteListInfoList extends ChcaDataReply {
    private String resultCode;
    private int count;
    private List<WhiteListInfo> mWhiteListInfoList;

    public void setResultCode(String resultCode) { this.resultCode = resultCode; }
    public void setCount(int count) { this.count = count; }
    public void setmWhiteListInfoList(List<WhiteListInfo> list) { this.mWhiteListInfoList = list; }
}
