// Stand-in for the maker's smart-home SDK reply to saving a home.
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

public class SaveHomeInfoReply extends BaseInfo {
    private long homeId;

    public long getHomeId() { return homeId; }
    public void setHomeId(long homeId) { this.homeId = homeId; }
}
