/*
 * Serves as both the login request body and its answer: callers fill the request fields through
 * setters and read back token and user. Which request fields matter depends on type, so setType
 * should agree with the fields filled; unset Strings stay null.
 */
package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * Login request and answer. type 0 password, 1 SMS code, 2 WeChat; only mobileNumber set asks
 * the service to send an SMS code. The answer carries the token and the user.
 */
public class Login implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, the password type, when setType is never called.
     */
    private int type;
    private String username;
    private String password;
    private String mobileNumber;
    private String smsCode;
    private String wechatOpenid;
    private String nickname;
    private int sex;
    private String city;
    private String province;
    private String country;
    /**
     * token and user have no setters. Both are null on a request object and on an answer that
     * lacks them.
     */
    private String token;
    private User user;

    public void setType(int type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * mobileNumber and wechatOpenid are the only request fields that can be read back.
     */
    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getWechatOpenid() {
        return wechatOpenid;
    }

    public void setWechatOpenid(String wechatOpenid) {
        this.wechatOpenid = wechatOpenid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
