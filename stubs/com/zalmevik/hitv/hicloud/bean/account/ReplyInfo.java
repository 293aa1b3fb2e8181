// Stand-in for the maker's hicloud account reply bean: reply 0 = success, else error set.
package com.zalmevik.hitv.hicloud.bean.account;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

public class ReplyInfo {
    private int reply;
    private ErrorInfo error;

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    /** Marks this reply failed with the given code. */
    public <T extends ReplyInfo> T fail(String code, String name) {
        reply = 1;
        error = new ErrorInfo(code, name);
        @SuppressWarnings("unchecked") T t = (T) this;
        return t;
    }
}
