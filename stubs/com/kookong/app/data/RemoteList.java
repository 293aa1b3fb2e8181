// Stand-in for com.kookong.app.data.RemoteList (Kookong IR remote SDK bean, not served).
package com.kookong.app.data;

import java.util.ArrayList;
import java.util.List;

public class RemoteList {
    /** Remote ids (an ArrayList). */
    public List<Integer> rids = new ArrayList<>();
}
