/*
 * One scanned network's SSID, signal level and security flags, all kept as text.
 */
package com.ms.smartsoundbox.soudboxsetup.softap;

/**
 * A network in the list the speaker scanned.
 */
public class WifiInfo {
    private String ssid;
    private String signalLevel;
    private String flags;

    public String getSsid() { return ssid; }

    public void setSsid(String ssid) { this.ssid = ssid; }

    public void setSignalLevel(String signalLevel) { this.signalLevel = signalLevel; }

    public String getFlags() { return flags; }

    public void setFlags(String flags) { this.flags = flags; }

    /**
     * ArrayAdapter rows display toString, so the drop-down shows just the SSID.
     */
    @Override
    public String toString() { return ssid; }
}
