// Stand-in for the maker's cloud SDK reply bean: reply 0 = success, else error set.
package com.hmct.cloud.sdk.bean.global;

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
}
