// Stand-in for com.kookong.app.data.IrData (Kookong IR remote SDK bean, not served).
package com.kookong.app.data;

import java.util.ArrayList;
import java.util.HashMap;

/** One remote's IR codes: carrier frequency, per-key pulse trains, and protocol extras (air conditioners). */
public class IrData {
    public int rid;
    public int type;
    public int fre;
    public HashMap<Integer, String> exts = new HashMap<>();
    public ArrayList<IrKey> keys = new ArrayList<>();

    public static class IrKey {
        public int fid;
        public String fname;
        /** Mark/space durations in microseconds, comma separated. */
        public String pulse;
    }
}
