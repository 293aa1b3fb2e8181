// Stand-in for SmartService.QueryDeviceStatusRsp (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class QueryDeviceStatusRsp {
    public int iCode;
    public String sErrMsg = "";
    /** 1: the device still has a membership to give. */
    public int iStatus;
    public int iAmt;
    /** 1: years, otherwise months. */
    public int eAmtUnit;
}
