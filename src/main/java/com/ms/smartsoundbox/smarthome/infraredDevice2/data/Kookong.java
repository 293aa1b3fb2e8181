/*
 * Maps Kookong infrared data to app resources and codes: key labels to key icons, and device type
 * numbers 1 to 12 to an icon, a name string and a type code. The three device-type methods share
 * one numbering, so adding a type means extending all three switches. Unknown numbers fall back to
 * the xiaoju icon, the ERROR string and an empty code.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.data;

import com.ms.smartsoundbox.R;

public class Kookong {

    /**
     * Trims the label and matches it exactly against the Chinese key names, returning ic_default
     * for any other label. For example, " 电源 " gives ic_power. keyName must not be null, since
     * trim runs before the switch.
     */
    public static int getKeyImage(String keyName) {
        int resName = R.drawable.ic_default;

        switch (keyName.trim()) {
            case "电源":
                resName = R.drawable.ic_power;
                break;
            case "温度-":
                resName = R.drawable.ic_temperature_reduce;
                break;
            case "温度+":
                resName = R.drawable.ic_temperature_add;
                break;
            case "模式":
                resName = R.drawable.ic_mode;
                break;
            case "风量":
                resName = R.drawable.ic_air_quantity;
                break;
            case "风向":
                resName = R.drawable.ic_wind_direction;
                break;
            case "定时关":
                resName = R.drawable.ic_time_off;
                break;
            case "扫风":
                resName = R.drawable.ic_swing_flap;
                break;
            case "点灯":
                resName = R.drawable.ic_light_part;
                break;
            case "全灯":
                resName = R.drawable.ic_light_all;
                break;
            case "声音":
                resName = R.drawable.ic_sound_key;
                break;
            default:
                break;
        }

        return resName;
    }

    /**
     * Types 4, 8 and 9 share the xiaoju drawable with the default branch, so on screen they look
     * the same as an unknown type.
     */
    public static int getDeviceImage(int deviceType) {

        switch (deviceType) {
            case 1:
                return R.drawable.device_stb;
            case 2:
                return R.drawable.devicon_040;
            case 3:
                return R.drawable.device_box;
            case 4:
                return R.drawable.xiaoju;
            case 5:
                return R.drawable.devicon_00d;
            case 6:
                return R.drawable.devicon_010_043;
            case 7:
                return R.drawable.devicon_010_029;
            case 8:
                return R.drawable.xiaoju;
            case 9:
                return R.drawable.xiaoju;
            case 10:
                return R.drawable.devicon_010_044;
            case 11:
                return R.drawable.devicon_016;
            case 12:
                return R.drawable.devicon_014;
            default:
                return R.drawable.xiaoju;
        }

    }

    /**
     * Returns a string resource id rather than text, which callers hand to setText; for example, 5
     * gives R.string.AC and 13 gives R.string.ERROR.
     */
    public static int getDeviceName(int deviceType) {

        switch (deviceType) {
            case 1:
                return R.string.STB;
            case 2:
                return R.string.TV;
            case 3:
                return R.string.BOX;
            case 4:
                return R.string.DVD;
            case 5:
                return R.string.AC;
            case 6:
                return R.string.PRO;
            case 7:
                return R.string.PA;
            case 8:
                return R.string.FAN;
            case 9:
                return R.string.SLR;
            case 10:
                return R.string.LIGHT;
            case 11:
                return R.string.AIR_CLEANER;
            case 12:
                return R.string.WATER_HEATER;
            default:
                return R.string.ERROR;
        }

    }

    /**
     * Returns a code string per type. Types 4, 6, 7, 8 and 9 share their empty result with the
     * default branch, so the result alone cannot tell those types apart from an unknown number.
     * For example, 10 gives "03d".
     */
    public static String getDeviceTypeCode(int deviceType) {
        switch (deviceType) {
            case 1:
                return "041";
            case 2:
                return "040";
            case 3:
                return "042";
            case 4:
                return "";
            case 5:
                return "03a";
            case 6:
                return "";
            case 7:
                return "";
            case 8:
                return "";
            case 9:
                return "";
            case 10:
                return "03d";
            case 11:
                return "03e";
            case 12:
                return "03c";
            default:
                return "";
        }
    }

}
