// Stand-in for the maker's smart-home SDK reply naming the push server and the caller's channels.
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class MsgAndChannelsReplay extends BaseInfo {
    private String pushServerIp = "127.0.0.1";
    private String pushServerPort = "0";
    private final List<String> pushChannels = new ArrayList<>();

    public String getPushServerIp() { return pushServerIp; }
    public String getPushServerPort() { return pushServerPort; }
    public void setPushServer(String ip, int port) { pushServerIp = ip; pushServerPort = String.valueOf(port); }
    public List<String> getPushChannels() { return pushChannels; }
}
