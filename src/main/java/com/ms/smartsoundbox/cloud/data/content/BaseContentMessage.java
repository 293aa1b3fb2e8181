/*
 * Base for cloud content messages; subclasses override parsing and string output.
 */
package com.ms.smartsoundbox.cloud.data.content;

public class BaseContentMessage {

    public boolean parseContentMsg(String str) {
        return true;
    }

    @Override
    public String toString() {
        return " ";
    }
}
