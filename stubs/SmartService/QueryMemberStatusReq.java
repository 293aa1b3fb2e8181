// Stand-in for SmartService.QueryMemberStatusReq (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class QueryMemberStatusReq {
    public int eMemberType;
    public int eAcctType;
    public String sAcctAppId = "";
    public String sAcctOpenId = "";
    public String sAcctToken = "";
    public String sQBId = "";
    public String sDevId = "";
    public String sAppKey = "";
}
