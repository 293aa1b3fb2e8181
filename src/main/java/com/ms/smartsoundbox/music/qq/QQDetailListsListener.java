/*
 * Callback interface through which a detail song list is delivered, or a load error is reported.
 */
package com.ms.smartsoundbox.music.qq;

import java.util.List;

public interface QQDetailListsListener {
    void didLoadList(List<localManageSongItem> songs);
    void didReceivedErr();
}
