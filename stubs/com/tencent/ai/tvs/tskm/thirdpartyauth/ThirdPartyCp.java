// Stand-in for com.tencent.ai.tvs.tskm.thirdpartyauth.ThirdPartyCp (Tencent TVS SDK): content providers whose
// accounts TVS links.
package com.tencent.ai.tvs.tskm.thirdpartyauth;

public enum ThirdPartyCp {
    QQ_MUSIC
}
