// Stand-in for the maker's smart-home SDK request settings (domain, language, token).
package com.zalmevik.smarthome.sdk.bean.global;

public class HiSDKInfo {
    private String domainName;
    private String languageId;
    private String token;

    public String getDomainName() { return domainName; }
    public void setDomainName(String domainName) { this.domainName = domainName; }
    public String getLanguageId() { return languageId; }
    public void setLanguageId(String languageId) { this.languageId = languageId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
