// Stand-in for the maker's smart-home SDK reply HomeListReply.
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeListReply extends BaseInfo {
    private final List<Home> homeList = new ArrayList<>();

    public List<Home> getHomeList() { return homeList; }
}
