// Stand-in for SmartService.AISpeechItem (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class AISpeechItem {
    public String strSpeechID = "";
    public String strSpeechName = "";
    /** "1" for the default voice. */
    public String strIsDefaultOption = "";
    public int iSpeed;
    public int iVolume;
}
