// Stand-in for com.hzy.tvmao.KKSingleMatchManager (Kookong IR SDK: finds which of a brand's remotes fits by trying
// keys). Each group holds one key function (power first) with one entry per distinct code the candidate remotes
// send for it. "Works" keeps the remotes sending that code and moves to the next function; "none work" drops the
// group's remotes. One remote left (or no function left to tell them apart) is the match.
package com.hzy.tvmao;

import android.os.Handler;
import android.os.Looper;

import com.hzy.tvmao.interf.ISingleMatchResult;
import com.kookong.app.data.IrData;
import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KKSingleMatchManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Integer> candidates = new ArrayList<>();
    private final List<String> functions = new ArrayList<>();
    private int function;
    private boolean confirmed;

    /** group: the candidate remote ids, comma separated. initTest starts over. */
    public void getMatchKey(int deviceType, String group, boolean initTest, final ISingleMatchResult result) {
        if (initTest) {
            candidates.clear();
            functions.clear();
            function = 0;
            confirmed = false;
        }
        if (candidates.isEmpty() && group != null) {
            for (String id : group.split(",")) {
                try {
                    KookongSDK.Remote r = KookongSDK.remote(Integer.parseInt(id.trim()));
                    if (r != null && r.type == deviceType) {
                        candidates.add(r.rid);
                    }
                } catch (NumberFormatException ignored) {
                    // not a remote id
                }
            }
            if (!candidates.isEmpty()) {
                for (IrData.IrKey k : KookongSDK.remote(candidates.get(0)).keys) {
                    functions.add(k.fname);
                }
            }
        }
        if (candidates.isEmpty() || functions.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    result.onError();
                }
            });
            return;
        }
        next(result);
    }

    public void keyIsWorking(RcTestRemoteKeyV3 key, ISingleMatchResult result) {
        candidates.retainAll(key.rids);
        confirmed = true;
        function++;
        next(result);
    }

    public void groupKeyNotWork(List<RcTestRemoteKeyV3> keys, ISingleMatchResult result) {
        for (RcTestRemoteKeyV3 k : keys) {
            candidates.removeAll(k.rids);
        }
        next(result);
    }

    private void next(final ISingleMatchResult result) {
        if (candidates.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    result.onNotMatchIR();
                }
            });
            return;
        }
        List<RcTestRemoteKeyV3> group = new ArrayList<>();
        while (function < functions.size() && !(confirmed && candidates.size() == 1)) {
            group = group(functions.get(function));
            if (!group.isEmpty()) {
                break;
            }
            function++;
        }
        if (group.isEmpty()) {
            final String rid = String.valueOf(candidates.get(0));
            post(new Runnable() {
                @Override
                public void run() {
                    if (confirmed) {
                        result.onMatchedIR(rid);
                    } else {
                        result.onNotMatchIR();
                    }
                }
            });
            return;
        }
        final List<RcTestRemoteKeyV3> keys = group;
        post(new Runnable() {
            @Override
            public void run() {
                result.onNextGroupKey(keys);
            }
        });
    }

    private List<RcTestRemoteKeyV3> group(String fname) {
        Map<String, RcTestRemoteKeyV3> byPulse = new LinkedHashMap<>();
        for (int rid : candidates) {
            KookongSDK.Remote r = KookongSDK.remote(rid);
            for (IrData.IrKey k : r.keys) {
                if (!k.fname.equals(fname)) {
                    continue;
                }
                String code = r.fre + "?" + k.pulse;
                RcTestRemoteKeyV3 key = byPulse.get(code);
                if (key == null) {
                    key = new RcTestRemoteKeyV3();
                    key.displayName = fname;
                    key.pulseData = k.pulse;
                    key.frequency = r.fre;
                    key.rids = new ArrayList<>();
                    byPulse.put(code, key);
                }
                key.rids.add(rid);
            }
        }
        return new ArrayList<>(byPulse.values());
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
