// Stand-in for SmartService.TTSConfigs (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

public final class TTSConfigs {
    public int iSpeed;
    public int iVolume;

    public TTSConfigs(int iSpeed, int iVolume) {
        this.iSpeed = iSpeed;
        this.iVolume = iVolume;
    }
}
