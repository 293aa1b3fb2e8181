// Stand-in for SmartService.TVSOCMSAcctBaseInfo (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class TVSOCMSAcctBaseInfo {
    public int eAcctType;
    public String strAcctAppId = "";
    public String strAcctId = "";
}
