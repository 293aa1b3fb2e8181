// Stand-in for com.kookong.app.data.SpList (Kookong IR remote SDK bean, not served).
package com.kookong.app.data;

import java.util.List;

public class SpList {
    public List<Sp> spList;

    public static class Sp {
        public int spId;
        /** 1: IPTV (set-top boxes chosen by brand), otherwise a cable operator. */
        public int type;
        public String spName;
    }
}
