// Stand-in for SmartService.GetDeviceAISpeechResp (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class GetDeviceAISpeechResp {
    public int retCode;
    public String errMsg = "";
    public AISpeechItem aiSpeechItem;
}
