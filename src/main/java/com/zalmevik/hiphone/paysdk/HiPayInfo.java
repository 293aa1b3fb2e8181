package com.zalmevik.hiphone.paysdk;

/** What the pay service client needs: token, language and the pay server's domain. */
public class HiPayInfo {
    private String token;
    private String languageId;
    private String domainName;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getLanguageId() { return languageId; }
    public void setLanguageId(String languageId) { this.languageId = languageId; }
    public String getDomainName() { return domainName; }
    public void setDomainName(String domainName) { this.domainName = domainName; }
}
