/*
 * Plain mutable holder for three strings, deviceid, voiceversion and smartimage, each with a
 * getter and a setter and null until set.
 */
package com.ms.smartsoundbox.TVDevice;

public class CapacityBean {
	private String deviceid;
	private String voiceversion;
	private String smartimage;
	
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getVoiceversion() {
		return voiceversion;
	}
	public void setVoiceversion(String voiceversion) {
		this.voiceversion = voiceversion;
	}
	public String getSmartimage() {
		return smartimage;
	}
	public void setSmartimage(String smartimage) {
		this.smartimage = smartimage;
	}
	
	
}
