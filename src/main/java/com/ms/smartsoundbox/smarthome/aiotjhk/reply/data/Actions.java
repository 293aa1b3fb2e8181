/*
 * Serializable value for one action of a device function: a command string and an utterance, read
 * from JSON.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Actions implements Serializable {
    private static final long serialVersionUID = -3933116439732472115L;
    /**
     * Command strings for turning a device on and off; none of the code here reads them.
     */
    public static String ACTION_ON = "connector.device.command.TurnOn";
    public static String ACTION_OFF = "connector.device.command.TurnOff";

    @SerializedName("command")
    public String command;
    @SerializedName("utterance")
    public String utterance;

    @Override
    public String toString() {
        return " command: " + command + " utterance: " + utterance;
    }
}
