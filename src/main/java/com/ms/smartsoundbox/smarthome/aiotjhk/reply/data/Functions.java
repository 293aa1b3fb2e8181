/*
 * One function of a device with its version and a list of actions, each a command with an
 * utterance.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.rich.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Functions implements Serializable {
    private static final long serialVersionUID = -5976372460051288350L;

    @Override
    public String toString() {
        return "function: " + function + " actions: " + actions + " version: " + version;
    }

    /**
     * function and version use the Gson annotation by its full name, while action uses the
     * imported com.rich annotation; the JSON key action is singular though the field is actions.
     */
    @com.google.gson.annotations.SerializedName("function")
    public String function;
    @SerializedName("action")
    public List<Actions> actions;
    @com.google.gson.annotations.SerializedName("version")
    public String version;
}
