// Stand-in for com.rich.czlylibary.bean.Result (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

/** Base of every Migu reply: resCode "000000" is success. */
public class Result {
    private String resCode;
    private String resMsg;

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }
}
