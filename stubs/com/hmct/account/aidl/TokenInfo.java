// Stand-in for the maker's account app AIDL token result (error code + sign-on reply).
package com.hmct.account.aidl;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;

public class TokenInfo {
    private final String errcode;
    private final SignonReplyInfo replayInfo;

    public TokenInfo(String errcode, SignonReplyInfo replayInfo) {
        this.errcode = errcode;
        this.replayInfo = replayInfo;
    }

    public String getErrcode() { return errcode; }
    public SignonReplyInfo getReplayInfo() { return replayInfo; }

    @Override
    public String toString() {
        return "TokenInfo{" + errcode + "}";
    }
}
