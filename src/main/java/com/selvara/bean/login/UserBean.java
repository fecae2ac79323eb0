/*
 * Plain serializable holder of a user profile: each field is filled through its setter and starts
 * as null, or 0 for sex, until set, and nothing here checks the values.
 */
package com.selvara.bean.login;

import java.io.Serializable;

/**
 * The app's view of a WeChat user: id is the openid, sex 1 male, 0 other.
 */
public class UserBean implements Serializable {
    /**
     * Pinned so that serialized instances still read back after compatible field changes; changing
     * it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String nickname;
    /**
     * A primitive, so a bean whose sex was never set reads 0, the same as an explicit 0.
     */
    private int sex;
    private String city;
    private String province;
    private String country;
    private String headImageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }
}
