// Stand-in for SmartService.QueryMemberStatusRsp (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class QueryMemberStatusRsp {
    public int iCode;
    public String sErrMsg = "";
    /** 1: a member. */
    public int iVIP;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String sStartTime = "";
    public String sExpireTime = "";
}
