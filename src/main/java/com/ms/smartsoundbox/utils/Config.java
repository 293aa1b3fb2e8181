/*
 * Shared constants: fragment ids for the TV companion screens and a run of distinct int codes from
 * 1001 to 1020.
 */
package com.ms.smartsoundbox.utils;

public class Config {

    /**
     * A compile-time constant, so any branch that tests it is settled at compile time.
     */
    public static final boolean LogReportOn = true;

    /**
     * Ids 0 to 3 pick a screen. FRAGMENT_PRE (-1) is the fallback the help list uses when its
     * stored previous screen matches none of open, search or close.
     */
    public static final int FRAGMENT_OPEN = 0;
    public static final int FRAGMENT_SEARCH = 1;
    public static final int FRAGMENT_CLOSE = 2;
    public static final int FRAGMENT_HELP = 3;
    public static final int FRAGMENT_PRE = -1;
    /**
     * Each code is distinct and none equals a fragment id.
     */
    public static final int EXITAPP = 1001;
    public static final int DLNA_REFRESH_SERVICE = 1002;
    public static final int DLNA_FIND_FINISHED = 1003;
    public static final int GET_VOICEVERSION_FINISHED = 1004;
    public static final int STARTSUCCESS = 1005;
    public static final int CLOSESUCCESS = 1006;
    public static final int WIFIDISCONNECT = 1007;
    public static final int SEARCHFINISH = 1008;
    public static final int JUMPTONEXT = 1009;
    public static final int REFRESHUI = 1010;
    public static final int SENDCMDIP = 1011;
    public static final int SENDSET_TVCOMPNION = 1012;
    public static final int SELECTDEVICESUCCESS = 1013;
    public static final int SENDCMDFAIL = 1014;
    public static final int CHECK_UPDATE = 1015;
    public static final int GET_COMPANIONIP = 1016;
    public static final int GET_COMPANIONIPRESULT = 1017;
    public static final String JUBAO_CAPACITY_REQUEST_PATH = "/..hisharecapacity";
    public static final int CHANGE_TV_COMPAMION_CONTINUES_SWITCH = 1018;
    public static final int ACTION_TIME_OUT = 1019;
    public static final int PUSH_CHANNEL_NOT_ACTIVE = 1020;
}
