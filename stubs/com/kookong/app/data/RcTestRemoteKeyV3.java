// Stand-in for com.kookong.app.data.RcTestRemoteKeyV3 (Kookong IR remote SDK bean, not served).
package com.kookong.app.data;

import java.util.List;

/** One key to try while matching a remote; rids are the candidate remotes that send this pulse train. */
public class RcTestRemoteKeyV3 {
    public String displayName;
    public String pulseData;
    public int frequency;
    public List<Integer> rids;
}
