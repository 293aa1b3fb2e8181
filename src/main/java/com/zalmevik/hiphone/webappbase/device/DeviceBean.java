package com.zalmevik.hiphone.webappbase.device;

/** A TV found on the LAN: address, MAC and name. */
public class DeviceBean {
    private String ip;
    private String mac;
    private String name;

    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
