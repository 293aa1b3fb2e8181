/*
 * Callback interface that reports a position in a list through didSetCurrent.
 */
package com.ms.smartsoundbox.detail;

public interface setCurrentPlayListener {
    void didSetCurrent(int indexInList);
}
