// Stand-in for SmartService.GetBotAISpeechOptionReq (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class GetBotAISpeechOptionReq {
    public String strAppKey = "";
}
