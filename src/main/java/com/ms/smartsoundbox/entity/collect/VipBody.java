/*
 * Request body for the VIP service that carries device, license, language, customer and token
 * identifiers, a version, a timestamp and a list of RecordBody entries. Every setter returns this,
 * so one expression can fill the whole body. Getters read most fields back, and the list is kept
 * by reference.
 */
package com.ms.smartsoundbox.entity.collect;

import java.util.List;

public class VipBody {

    private String version;
    private String deviceId;
    private String license;
    private String sourceType;
    private String languageId;
    private String customerId;
    private String licenseId;
    private String accessToken;
    /**
     * Raw RecordBody, so records whose passback has different types can share one list.
     */
    private List<RecordBody> records;
    private String timeStamp;

    public String getTimeStamp() {
        return timeStamp;
    }

    public VipBody setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }



    /**
     * deviceId has a setter but no getter, so this class never hands it back out.
     */
    public VipBody setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getLicense() {
        return license;
    }

    public VipBody setLicense(String license) {
        this.license = license;
        return this;
    }

    public String getSourceType() {
        return sourceType;
    }

    public VipBody setSourceType(String sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public List<RecordBody> getRecords() {
        return records;
    }

    /**
     * The list reference is stored as given, so the caller's later changes to that list show up
     * here.
     */
    public VipBody setRecords(List<RecordBody> records) {
        this.records = records;
        return this;
    }

    public String getLanguageId() {
        return languageId;
    }

    public VipBody setLanguageId(String languageId) {
        this.languageId = languageId;
        return this;
    }

    public String getCustomerId() {
        return customerId;
    }

    public VipBody setCustomerId(String customerId) {
        this.customerId = customerId;
        return this;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public VipBody setLicenseId(String licenseId) {
        this.licenseId = licenseId;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public VipBody setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public VipBody setVersion(String version) {
        this.version = version;
        return this;
    }
}
