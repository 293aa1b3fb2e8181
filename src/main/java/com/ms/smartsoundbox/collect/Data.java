/*
 * Serializable holder for a single int type, set by its constructor.
 */
package com.ms.smartsoundbox.collect;

import java.io.Serializable;

public class Data implements Serializable {
    public int type = 0;

    public Data(int type) {
        this.type = type;
    }
}
