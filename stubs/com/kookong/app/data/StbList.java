// Stand-in for com.kookong.app.data.StbList (Kookong IR remote SDK bean, not served).
package com.kookong.app.data;

import java.util.ArrayList;
import java.util.List;

public class StbList {
    public List<Stb> stbList = new ArrayList<>();

    public static class Stb {
        public String bname;
        public int bid;
        public List<Remote> remotes = new ArrayList<>();
    }

    public static class Remote {
        public int rid;
    }
}
