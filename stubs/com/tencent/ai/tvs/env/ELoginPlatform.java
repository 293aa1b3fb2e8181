// Stand-in for com.tencent.ai.tvs.env.ELoginPlatform (Tencent TVS/DingDang SDK): account platform of a sign-in.
package com.tencent.ai.tvs.env;

public enum ELoginPlatform {
    WX(0), QQOpen(1);

    private final int internal;

    ELoginPlatform(int internal) {
        this.internal = internal;
    }

    /** The account type number the TVS servers use for a platform. */
    public static int toInternalEnum(ELoginPlatform platform) {
        return platform.internal;
    }
}
