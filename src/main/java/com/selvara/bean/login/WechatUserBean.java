/*
 * Read-only profile holder: with no setters or constructor arguments, its fields change only
 * through reflection such as JSON mapping, and otherwise stay null or 0.
 */
package com.selvara.bean.login;

/**
 * WeChat /sns/userinfo answer (Gson target; field names are the JSON keys).
 */
public class WechatUserBean {
    private String openid;
    private String unionid;
    private String nickname;
    /**
     * A primitive, so it stays 0 if nothing writes it.
     */
    private int sex;
    private String city;
    private String province;
    private String country;
    private String headimgurl;
    private String language;

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
