/*
 * Decodes a device status report whose parse_status field is a bracketed, comma-separated list of
 * numbers. Positions 0 to 73 go into a map keyed by status id, and positions 70 to 73 also form a
 * header for a variable section. From position 80 on, the header decides how the payload is
 * gathered, and DataUtil helpers decode it. The resulting object is then pushed to the global
 * music list manager. Callers read single values through the two getStatusValue overloads, or the
 * version string through getVersionDate.
 */
package com.ms.smartsoundbox.cloud.data.content;

import android.text.TextUtils;

import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.music.GlobalMusicListManager;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DevStatusMsg extends BaseContentMessage{

    private String TAG = DevStatusMsg.class.getSimpleName();

    /**
     * Filled by parseStatusMap and never cleared, so an entry from an earlier parse stays until
     * the same id is overwritten.
     */
    private HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> mStatusMap = new HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>();
    private String mOrigStatus;
    private String mWifiid;
    private String mDeviceId;
    private String mParseStatus;

    /**
     * Header and decoded payload of the variable section, replaced by a new object on each
     * parseStatusMap call that gets past the split.
     */
    private DataUtil.variableObj mVariableObj;

    public HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> getStatus() {
        return mStatusMap;
    }

    public DataUtil.variableObj getVariableObj() {
        return mVariableObj;
    }

    public String getVersionDate() {
        Logger.i(TAG, " getVersionDate: " + mVariableObj);
        // Only a status_type 3 section carries a string: the raw token at position 80. Any other
        // case returns null.
        if (mVariableObj != null && mVariableObj.status_type == 3 && mVariableObj.content != null) {
            return (String)mVariableObj.content;
        }
        return null;
    }

    /**
     * Reads one digit of box_state, right-aligned into seven slots. For example, box_state 1011
     * gives slots 0,0,0,1,0,1,1, so child mode (slot 1) is 0 and baby habit (slot 3) is 1. A
     * missing or non-positive box_state yields 0, as does any key not listed in the switch.
     * Leading digits beyond seven are dropped.
     */
    public int getStatusValue(CtrCmd.CONTENT_DETAIL key) {
        Integer boxState = mStatusMap.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_state);
        int len = 7;
        int[] arrBoxState = {0, 0, 0, 0, 0, 0, 0};

        // box_state packs one flag per decimal digit
        if (boxState != null) {
            int number = boxState;
            for (int index = len - 1; index >= 0 && number>0; index--) {
                arrBoxState[index] = number%10;
                number = number/10;
            }
        }

        int value = 0;
        switch (key) {
            case NOTIFY_BABY_HABIT_CHANGE:
                value = arrBoxState[3];
                break;
            case NOTIFY_CHILD_MODE_CHANGE:
                value = arrBoxState[1];
                break;
            case NOTIFY_PLAY_COLLECT_CHANGE:
                value = arrBoxState[2];
                break;

            case NOTIFY_TIMER_PLAY_CHANGE:
                value = arrBoxState[0];
                break;

            case NOTIFY_LIGHT_MODE_CHANGE:
                value = arrBoxState[4];
                break;

            case NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE:
                value = arrBoxState[5];
                break;

            case NOTIFY_SOUNDBOX_UPDATE:
                value = arrBoxState[6];
                break;
        }
        return value;
    }

    /**
     * Returns 0 when the id is absent. A token that failed to parse was stored as
     * Integer.MAX_VALUE and comes back as that value.
     */
    public int getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID key) {
        Integer state = mStatusMap.get(key);
        if (state == null) {
            return 0;
        } else {
            return state.intValue();
        }
    }

    /**
     * Only stores the raw string; it does not touch the map.
     */
    public void setStatus(String status) {
        this.mOrigStatus = status;
    }

    public String getWifiid() {
        return mWifiid;
    }

    public void setWifiid(String wifiid) {
        this.mWifiid = wifiid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getParseStatus() {
        return mParseStatus;
    }

    public void setParseStatus(String parseStatus) {
        this.mParseStatus = parseStatus;
    }

    @Override
    public boolean parseContentMsg(String str) {
        super.parseContentMsg(str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            mOrigStatus = jsonObject.getString("status");
            mWifiid = jsonObject.getString("wifiid");
            mDeviceId = jsonObject.getString("deviceid");
            mParseStatus = jsonObject.getString("parse_status");

            parseStatusMap(mParseStatus);
        } catch (Exception e) {
            Logger.e(TAG, " json error: " + e);
        }

        return true;
    }

    @Override
    public String toString() {
        return " status:" + mStatusMap + " wifiid:" + mWifiid + " deviceid:" + mDeviceId + " parseStatus:" + mParseStatus;
    }

    /**
     * Needs a non-null string, because replace runs before any check. Token n is stored under
     * status id n+1.
     */
    public void parseStatusMap(String parseStatus) {
        this.mParseStatus = parseStatus;
        parseStatus = parseStatus.replace("[", "");
        parseStatus = parseStatus.replace("]", "");
        if (parseStatus == null) {
            return;
        }

        // Splits on both the ASCII and the full-width comma, so "1,2" and "1，2" each yield two
        // tokens.
        String numArray[] = parseStatus.split(",|，");
        List<String> numbers = Arrays.asList(numArray);
        if (numbers == null) {
            return;
        }

        if (numbers.size() > 70) {
            mVariableObj = new DataUtil.variableObj();
        } else {
            mVariableObj = null;
        }
        mVariableObj = new DataUtil.variableObj();

        String numStr;
        String numContent = "";
        for(int index=0; index<numbers.size(); index++) {
            // Sentinel kept when the token is not an int; it is stored as-is in the map and in the
            // header fields.
            int numResult = Integer.MAX_VALUE;
            numStr = numbers.get(index);
            numStr = numStr.trim();
            // Positions 74 to 79 reach the else branch but feed nothing, because every payload
            // window starts at 80.
            if (index <= 73) {
                try {
                    numResult = Integer.parseInt(numStr);
                } catch (NumberFormatException numberFormatException) {
                    Logger.e("STATE_STATUS", " 解析状态参数出错！");
                }

                if (index <= 69) {//索引从0到69,固定长度定长状态
                    mStatusMap.put(SoundboxStatus.SOUNDBOX_STATUS_ID.valueOf(index+1), numResult);
                } else if (index <= 73) {//索引从70到73为变长播放列表状态
                    mStatusMap.put(SoundboxStatus.SOUNDBOX_STATUS_ID.valueOf(index+1), numResult);
                    // Header fields: type, provider, id type, and payload length counted in tokens
                    // from position 80.
                    if (index == 70) {
                        mVariableObj.status_type = numResult;
                    }
                    if (index == 71) {
                        mVariableObj.content_provider = numResult;
                    }
                    if (index == 72) {
                        mVariableObj.content_id_type = numResult;
                    }
                    if (index == 73) {
                        mVariableObj.status_length = numResult;
                    }
                }
            } else {
                // Without a positive length, the rest of the list is ignored.
                if (mVariableObj == null || mVariableObj.status_length <= 0) {
                    break;
                }

                if (mVariableObj.status_type == 2) {
                    // For this provider with id type 3, each payload token is kept as its own list
                    // entry instead of being concatenated.
                    if (mVariableObj.content_provider == 50007 &&
                            mVariableObj.content_id_type == 3) {

                        if (mVariableObj.content == null ||
                                !(mVariableObj.content instanceof List)) {
                            mVariableObj.content = new ArrayList<String>();
                        }

                        // Example: with status_length 3, only positions 80 to 82 are checked, and
                        // an all-zero token such as "000" is skipped.
                        if (index >= 80 &&
                                index < 80 + mVariableObj.status_length &&
                                numStr != null && !TextUtils.isEmpty(numStr.replaceAll("0", ""))) {

                            ((ArrayList<String>)(mVariableObj.content)).add(numStr);
                        }
                    } else {
                        // Short tokens are zero-padded to 8 digits, so "123" becomes "00000123". A
                        // non-numeric short token throws NumberFormatException out of this method.
                        if (index >= 80 && index < 80 + mVariableObj.status_length) {
                            if (numStr.length() < 8) {
                                numStr = String.format("%08d", Integer.parseInt(numStr));
                            }
                            numContent += numStr;
                        }
                    }
                } else if (mVariableObj.status_type == 1) {
                    //酷控
                    if (index >= 80 && index < 80 + mVariableObj.status_length) {
                        Logger.i("xyz", " index: " + index + " numStr: " + numStr);
                        // Padded and concatenated like type 2, then decoded after the loop by
                        // parseKuKongServerSocket.
                        if (numStr.length() < 8) {
                            numStr = String.format("%08d", Integer.parseInt(numStr));
                        }
                        numContent += numStr;
                    }
                } else if (mVariableObj.status_type == 3) {
                    //版本更新
                    if (index == 80) {
                        // Stored as the string that getVersionDate returns.
                        mVariableObj.content = String.valueOf(numStr);
                    }
                } else if (mVariableObj.status_type == 4) {
                    //回传式音乐列表
                    if (mVariableObj.status_length > 0 && mVariableObj.content_id_type == 4) {
                        // Only id type 4 builds a payload; other id types leave numContent empty.
                        if (index >= 80 && index < 80 + mVariableObj.status_length) {
                            if (numStr.length() < 8) {
                                numStr = String.format("%08d", Integer.parseInt(numStr));
                            }
                            numContent += numStr;
                        }
                    }
                }
            }
        }

        // For type 2, id type 2 or 3 goes to parseMIGUMusicIds with 1 or 2 as the first argument,
        // and id type 1 goes to parseJHKMusic. Provider 50007 keeps whatever content the loop set.
        if (mVariableObj != null) {
            // 解析音乐数据
            if (mVariableObj.status_type == 2 && mVariableObj.content_provider != 50007) {
                if (numContent != null) {
                    if (mVariableObj.content_id_type == 2) {
                        mVariableObj.content = DataUtil.parseMIGUMusicIds(1, numContent);
                    } else if (mVariableObj.content_id_type == 3) {
                        mVariableObj.content = DataUtil.parseMIGUMusicIds(2, numContent);
                    } else if (mVariableObj.content_id_type == 1) {
                        mVariableObj.content = DataUtil.parseJHKMusic(numContent);
                    }
                }
            } else if (mVariableObj.status_type == 1) {// KuKong
                // Runs even when numContent is empty, for example when status_length was 0.
                mVariableObj.content = DataUtil.parseKuKongServerSocket(numContent);
            } else if (mVariableObj.status_type == 4 && mVariableObj.content_id_type == 4) {//PassBack
                mVariableObj.content = DataUtil.parsePassbackMusic(numContent);
            }

            // Runs on every parse that reaches this point, whatever the status type.
            GlobalMusicListManager.getInstance().refreshMusicList(mVariableObj);
        }

        Logger.d(TAG, " variable content: " + mVariableObj);
    }
}
