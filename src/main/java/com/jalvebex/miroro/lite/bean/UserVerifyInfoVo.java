package com.jalvebex.miroro.lite.bean;

/**
 * Mutable holder for a user's verification details: contact, identity, card and account-security
 * flags.
 */
public class UserVerifyInfoVo {
    public int areaCode;
    public String bankCard;
    public String emailAddress;
    public int hasPassword;
    public String idCard;
    public String phone;
    public int showBankCard;
    public boolean youthModeOn;
}
