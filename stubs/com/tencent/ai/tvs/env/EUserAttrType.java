// Stand-in for com.tencent.ai.tvs.env.EUserAttrType (Tencent TVS/DingDang SDK): preset user-centre pages.
package com.tencent.ai.tvs.env;

public enum EUserAttrType {
    HOMEPAGE, CPOPERATION, INFOSETTING, AGREEMENT, PRIVACY, FEEDBACK, RECHARGE, AGREEMENT_V1, AUTH, QQ_MUSIC, IOT
}
