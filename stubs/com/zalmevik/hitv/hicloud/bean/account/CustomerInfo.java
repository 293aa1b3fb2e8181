// Stand-in for the maker's hicloud account customer profile bean.
package com.zalmevik.hitv.hicloud.bean.account;

public class CustomerInfo extends ReplyInfo {
    private String name;
    private String nickName;
    private String loginName;
    private String mobilePhone;
    private String phoneNumber;
    private String email;
    private String picUrl;
    private String picId;
    private String customerPicUrl;
    private int gender;
    private long birth;
    private int registerType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public String getPicId() { return picId; }
    public void setPicId(String picId) { this.picId = picId; }
    public String getCustomerPicUrl() { return customerPicUrl; }
    public void setCustomerPicUrl(String customerPicUrl) { this.customerPicUrl = customerPicUrl; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public long getBirth() { return birth; }
    public void setBirth(long birth) { this.birth = birth; }
    /** Birth as text (seconds since 1970; anything else clears it). */
    public void setBirth(String birth) {
        try {
            this.birth = Long.parseLong(birth.trim());
        } catch (Exception e) {
            this.birth = 0;
        }
    }
    public int getRegisterType() { return registerType; }
    public void setRegisterType(int registerType) { this.registerType = registerType; }
}
