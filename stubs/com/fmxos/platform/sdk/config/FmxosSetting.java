// Stand-in for com.fmxos.platform.sdk.config.FmxosSetting (Ximalaya fmxos SDK browser options).
package com.fmxos.platform.sdk.config;

public class FmxosSetting {
    static boolean showViewPushAllButton = true;
    static boolean showItemPlayButton = true;
    static boolean showPagePlayEntrance = true;
    static Class<? extends PlayerEntrance> playerEntrance;

    public static void setShowViewPushAllButton(boolean show) {
        showViewPushAllButton = show;
    }

    public static void setShowItemPlayButton(boolean show) {
        showItemPlayButton = show;
    }

    public static void setShowPagePlayEntrance(boolean show) {
        showPagePlayEntrance = show;
    }

    public static void setPlayerEntrance(Class<? extends PlayerEntrance> entrance) {
        playerEntrance = entrance;
    }

    public static boolean isShowViewPushAllButton() {
        return showViewPushAllButton;
    }

    public static boolean isShowPagePlayEntrance() {
        return showPagePlayEntrance && playerEntrance != null;
    }

    public static PlayerEntrance newPlayerEntrance() throws ReflectiveOperationException {
        return playerEntrance.newInstance();
    }
}
