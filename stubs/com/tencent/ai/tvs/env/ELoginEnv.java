// Stand-in for com.tencent.ai.tvs.env.ELoginEnv (Tencent TVS/DingDang SDK): server environment.
package com.tencent.ai.tvs.env;

public enum ELoginEnv {
    TEST, EX, FORMAL
}
