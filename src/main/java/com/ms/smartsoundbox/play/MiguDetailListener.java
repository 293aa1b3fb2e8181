/*
 * Callback through which MiguContentUtil.getMusic reports a loaded song or a failure.
 */
package com.ms.smartsoundbox.play;

import com.rich.czlylibary.bean.MusicInfo;

public interface MiguDetailListener {
    void onSuccess(MusicInfo result);

    void onFailed(String message, String code);
}
