// Stand-in for com.hzy.tvmao.KKACManagerV2 (Kookong IR SDK air-conditioner state and code builder). An AC remote
// sends its whole state each time; this keeps power, mode and temperature and encodes them with the remote's
// address byte (exts key 1) as an NEC-style pulse train (marks/spaces in microseconds).
package com.hzy.tvmao;

import com.kookong.app.data.IrData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KKACManagerV2 {
    public static final int POWER_ON = 0;
    public static final int POWER_OFF = 1;
    /** Modes in the order the mode key steps through them. */
    public static final int MODE_COOL = 0, MODE_HEAT = 1, MODE_AUTO = 2, MODE_FAN = 3, MODE_DRY = 4;
    private static final int MIN_TEMP = 16, MAX_TEMP = 30;

    private int address = -1;
    private int power = POWER_OFF;
    private int mode = MODE_COOL;
    private int temp = 26;

    public void initIRData(int rid, HashMap<Integer, String> exts, List<IrData.IrKey> keys) {
        String a = exts == null ? null : exts.get(1);
        address = a == null ? rid & 0xFF : Integer.decode(a);
    }

    /** Restores "power,mode,temp"; anything else keeps the current state. */
    public void setACStateV2FromString(String state) {
        String[] p = state == null ? new String[0] : state.split(",");
        if (p.length == 3) {
            try {
                power = Integer.parseInt(p[0]);
                mode = Integer.parseInt(p[1]);
                temp = Math.max(MIN_TEMP, Math.min(MAX_TEMP, Integer.parseInt(p[2])));
            } catch (NumberFormatException ignored) {
                // keeps the current state
            }
        }
    }

    /** True until a remote's codes are loaded. */
    public boolean stateIsEmpty() {
        return address < 0;
    }

    public void changePowerState() {
        power = power == POWER_ON ? POWER_OFF : POWER_ON;
    }

    public int getPowerState() {
        return power;
    }

    public void changeACModel() {
        mode = (mode + 1) % 5;
    }

    /** The temperature is fixed in auto and fan modes. */
    public boolean isTempCanControl() {
        return mode != MODE_AUTO && mode != MODE_FAN;
    }

    public void increaseTmp() {
        temp = Math.min(MAX_TEMP, temp + 1);
    }

    public void decreaseTmp() {
        temp = Math.max(MIN_TEMP, temp - 1);
    }

    public int[] getACIRPatternIntArray() {
        List<Integer> p = new ArrayList<>();
        p.add(9000);
        p.add(4500);
        int data = (power == POWER_ON ? 0x80 : 0) | (mode << 4) | (temp - MIN_TEMP);
        for (int b : new int[]{address, ~address & 0xFF, data, ~data & 0xFF}) {
            for (int i = 0; i < 8; i++) {
                p.add(560);
                p.add(((b >> i) & 1) == 1 ? 1690 : 560);
            }
        }
        p.add(560);
        int[] out = new int[p.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = p.get(i);
        }
        return out;
    }
}
