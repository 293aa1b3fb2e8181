// Stand-in for SmartService.SetDeviceAISpeechReq (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class SetDeviceAISpeechReq {
    public String strProductID = "";
    public String strDSN = "";
    public TVSOCMSAcctBaseInfo userAcctInfo;
    public String strSpeechID = "";
    /** Null keeps the device's current speed and volume. */
    public TTSConfigs ttsConfigs;
}
