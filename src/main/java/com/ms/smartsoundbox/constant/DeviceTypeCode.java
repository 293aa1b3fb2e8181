/*
 * Assigns each home appliance category a three-character device type code, held in public static
 * String fields that are not final, so any code can reassign them. Compare codes with equals
 * rather than ==, and mind the case: "00e" and "00E" are different strings.
 */
package com.ms.smartsoundbox.constant;

public class DeviceTypeCode {

    public static String DEV_TYPE_CODE_SMOKER = "011";   //油烟机
    public static String DEV_TYPE_CODE_NET_GATE = "010";   //网关
    public static String DEV_TYPE_CODE_FRIDGE = "00e" ;	 //冰箱
    public static String DEV_TYPE_CODE_AC = "00d" ;	 //空调
    public static String DEV_TYPE_CODE_WASHER = "00f" ;	 //洗衣机
    public static String DEV_TYPE_CODE_COOKER = "012" ;	 //集成灶
    public static String DEV_TYPE_CODE_WATER_HEATER = "014" ;	 //热水器
    public static String DEV_TYPE_CODE_CENTRAL_AC = "013" ;	 //中央空调
    /**
     * Two camera categories have distinct codes, 015 here and 017 below, so a check that tests
     * only one misses the other.
     */
    public static String DEV_TYPE_CODE_HX_CAMERA = "015" ;	 //摄像头
    public static String DEV_TYPE_CODE_AIRCLEANER = "016" ;	 //空气净化器
    public static String DEV_TYPE_CODE_HK_CAMERA = "017" ;	 //摄像头
    public static String DEV_TYPE_CODE_BACKMUSIC = "018" ;	 //背景音乐
    public static String DEV_TYPE_CODE_HOMETHEATRE = "019" ;	 //小亚家庭影院
    public static String DEV_TYPE_CODE_AUDIOVISUAL = "020" ;	 //视听娱乐
    public static String DEV_TYPE_CODE_SOUNDBOX = "021" ;	 //天猫精灵
    public static String DEV_TYPE_CODE_KELONG_HAIXIN_CONDITIONER = "022" ;//科龙海信中央空调
    public static String DEV_TYPE_CODE_CENTER_RILI_CONDITIONER = "023" ;//日立中央空调
    public static String DEV_TYPE_CODE_CENTER_KELONG_CONDITIONER = "026" ;//科龙中央空调
    public static String DEV_TYPE_CODE_CENTER_HAINXI_A_CONDITIONER = "027" ;//海信A中央空调
    public static String DEV_TYPE_CODE_CENTER_HAINXI_B_CONDITIONER = "028" ;//海信B中央空调
    /**
     * A second water heater entry with its own code, separate from 014 above.
     */
    public static String DEV_TYPE_CODE_WATER_HEATER_wanjiale = "01b" ;	 //热水器
    public static String DEV_TYPE_CODE_BOSS_MICROWAVE = "01d" ;	 //微波炉
    public static String DEV_TYPE_CODE_BOSS_OVEN = "01c" ;	 //烤箱
    /**
     * The other codes here run from 00d to 030, but this one begins with ff.
     */
    public static String DEV_TYPE_CODE_BOSSHOOD = "ffe";//博世的油烟机
    public static String DEV_TYPE_CODE_VENTILATION_SYSTEM = "01e" ;//新风系统
    public static String DEV_TYPE_CODE_INFRARED_TRANSPONDER = "01f" ;//红外转发器
    public static String DEV_TYPE_CODE_SMART_AI_CONDITINER = "030" ;//视测温智能空调

}
