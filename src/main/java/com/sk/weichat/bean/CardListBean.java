/*
 * Serializable card record with id, bank name and number, holder name, phone and areCode, read and
 * written through plain getters and setters. Because it is Serializable it can travel in Intent
 * extras; the card list returns a selected card this way under "bean". Every field stays null
 * until it is set.
 */
package com.sk.weichat.bean;

import java.io.Serializable;

public class CardListBean implements Serializable {
    private String id;
    private String bankName;
    private String bankNum;
    private String userName;
    private String userPhone;
    private String areCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getAreCode() {
        return areCode;
    }

    public void setAreCode(String areCode) {
        this.areCode = areCode;
    }
}
