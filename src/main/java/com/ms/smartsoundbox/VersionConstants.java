/*
 * Defines six mutable static integer codes, ver_blank through ver_qq_002, ranging from 100000 to
 * 102002.
 */
package com.ms.smartsoundbox;

public class VersionConstants {
    public static int ver_blank = 100000;
    public static int ver_migu_only = 101000;
    public static int ver_migu_kukong = 101001;
    public static int ver_migu_baby = 101004;
    public static int ver_qq_kukong = 102000;
    public static int ver_qq_002 = 102002;
}
