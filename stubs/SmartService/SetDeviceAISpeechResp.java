// Stand-in for SmartService.SetDeviceAISpeechResp (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class SetDeviceAISpeechResp {
    public int retCode;
    public String errMsg = "";
}
