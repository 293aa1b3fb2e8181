// Stand-in for com.fmxos.platform.sdk.config.PlayerEntrance (Ximalaya fmxos SDK: the app's "now playing" entry).
package com.fmxos.platform.sdk.config;

import android.app.Activity;

public interface PlayerEntrance {
    /** True when the app handled the tap. */
    boolean onPlayerEntranceClick(Activity activity);
}
