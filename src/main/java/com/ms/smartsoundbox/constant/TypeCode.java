/*
 * Holds recommendation type codes, provider codes and content type strings, and converts a type
 * code to a content type. getContentType folds paired codes together: 19004 and 19008 become
 * CONTENT_ALBUM, 19006 and 19009 become CONTENT_READING, 19005 stays 19005, and 19003 becomes
 * 19010. The Content enum repeats most of the content values, but its SKILL carries 19002, which
 * matches CODE_SKILL rather than CONTENT_SKILL.
 */
package com.ms.smartsoundbox.constant;

/**
 * Rcommend接口返回对应TypeCode
 */

public class TypeCode {
    public static final String CODE_ALBUM = "19004";
    public static final String CODE_ALBUM_ONE = "19008";   // 单个专辑
    public static final String CODE_REDIO = "19005";
    public static final String CODE_READING = "19006";
    public static final String CODE_LIST = "19007";
    public static final String CODE_READING_ONE = "19009";
    public static final String CODE_H5 = "8002";
    public static final String CODE_MUSIC = "19003";
    public static final String CODE_SKILL = "19002";
    public static final String CODE_SUBJECT = "8001";

    // 咪咕的新增
    public static final String CODE_MIGU_LIST = "8032";
    /**
     * Distinct from CODE_REDIO: 8026 versus 19005.
     */
    public static final String CODE_RADIO = "8026";


    // 以下是Provider类型
    public static final  String PROVIDER_FM = "50001";
    public static final  String PROVIDER_JHK = "50002";
    public static final  String PROVIDER_MIGI = "50003";
    public static final  String PROVIDER_QQ = "50007";

    /**
     * 获取改变了类型的ContentType
     *
     * @param type Type
     * @return 改变后的ContentType
     */
    public static String getContentType(String type) {
        // Stays empty for any code without a case, such as CODE_SKILL, CODE_LIST, CODE_H5 or a
        // provider code.
        String contentType = "";

        // A String switch throws NullPointerException when type is null.
        switch (type) {
            case CODE_ALBUM:
                contentType = CONTENT_ALBUM;
                break;
            // Input and output codes overlap: getContentType("19004") gives "19009", and passing
            // that back in gives "19006", so applying it twice changes the result.
            case CODE_ALBUM_ONE:
                contentType = CONTENT_ALBUM;
                break;
            case CODE_REDIO:
                contentType = CONTENT_REDIO;
                break;
            case CODE_READING:
                contentType = CONTENT_READING;
                break;
            case CODE_READING_ONE:
                contentType = CONTENT_READING;
                break;
            case CODE_MUSIC:
                contentType = CONTENT_MUSIC;
                break;
        }
        return contentType;
    }


    /**
     * i5 !的content
     */
    public final static String CONTENT_CLOCK = "AlarmClock";
    public final static String CONTENT_REDIO = "19005";
    public final static String CONTENT_SKILL = "Skill";
    public final static String CONTENT_VOICEMEMO = "VoiceMemo";
    public final static String CONTENT_CHILD_MODE = "AIBoxChildMode";
    public final static String CONTENT_COMMOBJSTORE = "CommObjStore";
    public final static String CONTENT_TIMER_PLAY = "TimerPlay";
    public final static String CONTENT_NIGHTMODE = "NightMode";
    public final static String CONTENT_Device_info = "DeviceInfo";
    public final static String CONTENT_HABIT_STATUS = "HabitStatus";
    public final static String CONTENT_Play_list = "ContentTransfer";
    public final static String CONTENT_HABIT = "HabitContent";


    public final static String CONTENT_MOVIE = "movie";
    /**
     * CONTENT_READING equals CODE_READING and CONTENT_ALBUM equals CODE_READING_ONE, so the same
     * string can be read as either a type code or a content type.
     */
    public final static String CONTENT_READING = "19006";
    public final static String CONTENT_ALBUM = "19009";
    public final static String CONTENT_MUSIC = "19010";

    public enum Content {

        MOVIE("movie"),
        CLOCK("AlarmClock"),
        VOICEMEMO("VoiceMemo"),
        SKILL("19002"),
        REDIO("19005"),
        READING("19006"),
        ALBUM("19009"),
        MUSIC("19010"),
        ;


        private String value;

        Content(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


}
