// Stand-in for com.tencent.ai.tvs.tskm.TVSThirdPartyAuth (Tencent TVS SDK): registry of the agents that link a
// content provider's account (e.g. QQ Music) from the web pages.
package com.tencent.ai.tvs.tskm;

import com.tencent.ai.tvs.tskm.thirdpartyauth.ThirdPartyCp;

import java.util.EnumMap;
import java.util.Map;

public class TVSThirdPartyAuth {
    private static final Map<ThirdPartyCp, Object> AGENTS = new EnumMap<>(ThirdPartyCp.class);

    /** Lets the web pages drive the provider links. */
    public static void setupWithWeb() {
    }

    public static synchronized void setCpAuthAgent(ThirdPartyCp cp, Object agent) {
        AGENTS.put(cp, agent);
    }
}
