/*
 * Read-only profile fields from the H5 page. Without setters they stay null, or 0 for the phone,
 * unless a reflection-based parser fills them; the phone is held as a number, not text.
 */
package com.zalmevik.hiphone.webappbase.bean;

/** User info the H5 page hands over (saveH5UserInfo). */
public class UserInfo {
    private String birthday;
    private String customerPicUrl;
    private String nickName;
    private String email;
    private long mobilePhone;

    public String getBirthday() { return birthday; }
    public String getCustomerPicUrl() { return customerPicUrl; }
    public String getNickName() { return nickName; }
    public String getEmail() { return email; }
    public long getMobilePhone() { return mobilePhone; }
}
