// Stand-in for SmartService.GetDeviceAISpeechReq (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class GetDeviceAISpeechReq {
    public String strProductID = "";
    public String strDSN = "";
    public TVSOCMSAcctBaseInfo userAcctInfo;
}
