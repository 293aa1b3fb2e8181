// Stand-in for SmartService.GetBotAISpeechOptionResp (Tencent TVS WUP/JCE protocol bean, not served).
package SmartService;

import java.util.ArrayList;

public final class GetBotAISpeechOptionResp {
    public int retCode;
    public String errMsg = "";
    public ArrayList<AISpeechItem> aiSpeechLists = new ArrayList<>();
}
