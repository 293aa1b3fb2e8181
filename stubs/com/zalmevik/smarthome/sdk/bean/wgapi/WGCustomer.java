// Stand-in for the maker's smart-home SDK bean of a customer bound to a device.
package com.zalmevik.smarthome.sdk.bean.wgapi;

public class WGCustomer {
    private final String customerId;
    private final String nickName;
    private final String headImgUrl;

    public WGCustomer(String customerId, String nickName, String headImgUrl) {
        this.customerId = customerId;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
    }

    public String getCustomerId() { return customerId; }
    public String getNickName() { return nickName; }
    public String getHeadImgUrl() { return headImgUrl; }
}
