/*
 * Device name holding a default name, a user-defined name and a nickname.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Name implements Serializable {
    private static final long serialVersionUID = 5634908265995287382L;

    /**
     * Prints default and user names; the nickname is not shown.
     */
    @Override
    public String toString() {
        return "defaultName: " + defaultName + " userDefName: " + userDefName;
    }

    /**
     * Equality looks only at userDefName, so two names with the same user-defined name but
     * different defaults or nicknames are equal.
     */
    @Override
    public boolean equals(Object o) {
        if( o == null || ! (o instanceof Name))
            return false;

        Name other = (Name) o;

        if(userDefName.equals(other.userDefName))
            return true;
        else
            return false;

    }

    @SerializedName("userDefName")
    public String userDefName;

    @SerializedName("defaultName")
    public String defaultName;

    @SerializedName("nickname")
    public String nickname;
}
