package com.tencent.ai.tvs.core.common;

import com.tencent.ai.tvs.core.account.TVSAccountInfo;

/**
 * A device known to TVS; accountInfo is the account it is bound to, when looked up.
 */
public class TVSDevice {
    public String dsn;

    public String productID;

    public String deviceOEM;

    public String deviceType;

    public String guid;

    public TVSAccountInfo accountInfo;
}
