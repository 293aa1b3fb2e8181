// Stand-in for com.tencent.ai.tvs.base.log.DMLog (Tencent TVS SDK log builder): DMLog.i().business().err(c, m)
// .iCode(n).log() writes one line to the Android log.
package com.tencent.ai.tvs.base.log;

import android.util.Log;

public class DMLog {
    private final int priority;
    private String category = "";
    private String message = "";

    private DMLog(int priority) {
        this.priority = priority;
    }

    public static DMLog i() {
        return new DMLog(Log.INFO);
    }

    public DMLog business() {
        category = "business";
        return this;
    }

    public DMLog err(int code, String msg) {
        message += "err " + code + ": " + msg;
        return this;
    }

    public DMLog iCode(int code) {
        message += " iCode " + code;
        return this;
    }

    public void log() {
        Log.println(priority, "DMLog", category + " " + message);
    }
}
