/*
 * Holds a control command as a CTR_CMD_ID plus one int parameter, which getCmd and getParam expose
 * as the numeric code and value to send. The plain constructor stores the parameter as given. The
 * detail constructors write it into one fixed slot of a seven-digit decimal field chosen by the
 * CONTENT_DETAIL or QUERY_DETAIL value, then parse the digits back into an int. If that parse
 * fails, the parameter keeps its default of 0.
 */
package com.ms.smartsoundbox.cloud.data;

import com.ms.smartsoundbox.utils.Logger;

public class CtrCmd {

    /**
     * Stores param unchanged, with no digit packing.
     */
    public CtrCmd(CTR_CMD_ID cmdId, int param){
        this.cmdId = cmdId;
        this.param = param;
    }

    public CtrCmd(CTR_CMD_ID cmdId, CONTENT_DETAIL cmdDetail, int param){
        this.cmdId = cmdId;
        final String TAG = "CtrCmd";
        // Seven decimal digit slots, most significant first; none of the cases below sets index 0.
        int push_num[] = {0, 0, 0, 0, 0, 0, 0};

        // Each detail writes param into its own slot, e.g. NOTIFY_LIGHT_MODE_CHANGE with param 1
        // gives 0,0,0,0,1,0,0. A multi-digit param shifts the later digits in the string: param 12
        // in slot 4 yields "0000" + "12" + "00". A null cmdDetail makes the switch throw
        // NullPointerException.
        switch (cmdDetail){
            case NOTIFY_SOUNDBOX_UPDATE:
                push_num[6] = param;
                break;
            case NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE:
                push_num[5] = param;
                break;
            case NOTIFY_LIGHT_MODE_CHANGE:
                push_num[4] = param;
                break;
            case NOTIFY_BABY_HABIT_CHANGE:
                push_num[3] = param;
                break;
            case NOTIFY_CHILD_MODE_CHANGE:
                push_num[2] = param;
                break;
            case NOTIFY_TIMER_PLAY_CHANGE:
                push_num[1] = param;
                break;
            case NOTIFY_PLAY_COLLECT_CHANGE:
                // Sets no slot, so the packed value stays 0.
                break;
        }
        // Joining the digits and parsing them as decimal gives each slot a power of ten: "0000100"
        // parses to 100, so slot 4 weighs 100 and slot 6 weighs 1.
        String push_num_str = "";
        for (int i = 0; i < push_num.length; i ++){
            push_num_str += push_num[i];
        }
        Logger.i(TAG, " ctrcmd string : " + push_num_str);
        try{
            // A negative param puts a '-' inside the string, and a large one overflows int; either
            // throws NumberFormatException, which is logged and leaves param at 0.
            Integer num = Integer.valueOf(push_num_str);
            if (num != null){
                this.param = num.intValue();
            }

        }catch (Exception e){
            Logger.i(TAG, " error: " + e);
        }

    }

    /**
     * Same packing as the CONTENT_DETAIL constructor; QUERY_VERSION_DATE uses the last slot, so
     * "000000" + "12" parses back to 12 and any non-negative param comes back unchanged.
     */
    public CtrCmd(CTR_CMD_ID cmdId, QUERY_DETAIL queryDetail, int param){
        this.cmdId = cmdId;
        final String TAG = "CtrCmd";

        int push_num[] = {0, 0, 0, 0, 0, 0, 0};

        switch (queryDetail){
            case QUERY_VERSION_DATE:
                push_num[6] = param;
                break;
        }

        String push_num_str = "";
        for (int i = 0; i < push_num.length; i ++){
            push_num_str += push_num[i];
        }

        Logger.i(TAG, " ctrcmd string : " + push_num_str);
        try{
            Integer num = Integer.valueOf(push_num_str);
            if (num != null){
                this.param = num.intValue();
            }

        }catch (Exception e){
            Logger.i(TAG, " error: " + e);
        }
    }

    /**
     * Command codes are sent as numbers through getValue; they skip 60 and 66 to 70, so they do
     * not match enum ordinals.
     */
    public enum CTR_CMD_ID {
        INVALID(-1),
        PUSH_FM_RADIO1(1),
        PUSH_FM_RADIO2(2),
        PUSH_FM_RADIO3(3),
        PUSH_FM_RADIO4(4),
        PUSH_FM_AUDIOBOOKS1(5),
        PUSH_FM_AUDIOBOOKS2(6),
        PUSH_FM_AUDIOBOOKS3(7),
        PUSH_FM_AUDIOBOOKS4(8),
        PUSH_FM_AUDIOBOOKS_ONE1(9),
        PUSH_FM_AUDIOBOOKS_ONE2(10),
        PUSH_FM_AUDIOBOOKS_ONE3(11),
        PUSH_FM_AUDIOBOOKS_ONE4(12),
        PUSH_MIGU_MUSIC1(13),
        PUSH_MIGU_MUSIC2(14),
        PUSH_MIGU_MUSIC3(15),
        PUSH_MIGU_MUSIC4(16),
        PUSH_MIGU_ALBUM1(17),
        PUSH_MIGU_ALBUM2(18),
        PUSH_MIGU_ALBUM3(19),
        PUSH_MIGU_ALBUM4(20),
        PUSH_MIGU_ALBUM_ONE1(21),
        PUSH_MIGU_ALBUM_ONE2(22),
        PUSH_MIGU_ALBUM_ONE3(23),
        PUSH_MIGU_ALBUM_ONE4(24),
        SET_PLAYSTATE(25),
        SET_PLAYMODE(26),
        SET_PLAYCURRENT(27),
        SET_TVDEVICEIP1(28),
        SET_TVDEVICEIP2(29),
        SET_TVCOMPANION_MODE(30),
        SET_CLOCK(31),
        EDIT_CLOCK(32),
        DEL_CLOCK(33),
        NOTIF_CHANGE(34),
        QUERY_STATE(35),
        SET_BLUETOOTH(36),
        SET_VOLUMESTATUS(37),
        SET_VOLUMEVALUE(38),
        SET_LOGINSTATUS(39),
        SET_CUSTOM_ID(40),
        SET_GPS_WE(41),
        SET_GPS_NS(42),
        SET_RESET(43),
        SET_PLAYPOS(44),
        SET_BOXBATTERYLEVEL(45),
        GET_PLAYPOS(46),
        PUSH_JUHAOKAN_MUSIC1(47),
        PUSH_JUHAOKAN_MUSIC2(48),
        PUSH_JUHAOKAN_MUSIC3(49),
        PUSH_JUHAOKAN_MUSIC4(50),
        PUSH_JUHAOKAN_ALBUM1(51),
        PUSH_JUHAOKAN_ALBUM2(52),
        PUSH_JUHAOKAN_ALBUM3(53),
        PUSH_JUHAOKAN_ALBUM4(54),
        PUSH_JUHAOKAN_ALBUM_ONE1(55),
        PUSH_JUHAOKAN_ALBUM_ONE2(56),
        PUSH_JUHAOKAN_ALBUM_ONE3(57),
        PUSH_JUHAOKAN_ALBUM_ONE4(58),
        PLAY_ALL_COLLECT(59),
        PUSH_CMD_TYPE(61),
        PUSH_CONTENT_PROVIDER(62),
        PUSH_CONTENT_ID_TYPE(63),
        PACKGE_NUM(64),
        PUSH_CMD_LENGTH(65),
        PUSH_NUM(71);

        private final int cmd;

        CTR_CMD_ID(int cmd){
            this.cmd = cmd;
        }

        public int getValue(){
            return cmd;
        }
    }

    public enum CONTENT_DETAIL {
        NOTIFY_SOUNDBOX_UPDATE,
        NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE,
        NOTIFY_LIGHT_MODE_CHANGE,
        NOTIFY_BABY_HABIT_CHANGE,
        NOTIFY_PLAY_COLLECT_CHANGE,
        NOTIFY_CHILD_MODE_CHANGE,
        NOTIFY_TIMER_PLAY_CHANGE,
    }

    public enum QUERY_DETAIL {
        QUERY_VERSION_DATE
    };

    /**
     * getCmd dereferences cmdId, so it must be set; param stays 0 until a constructor assigns it.
     */
    private CTR_CMD_ID cmdId;
    private int param;

    public int getCmd(){
        return cmdId.getValue();
    }

    public int getParam(){
        return param;
    }
}
