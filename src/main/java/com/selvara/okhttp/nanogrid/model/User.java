/*
 * Holds a serializable user account; within this class only the id and role can be read, and only
 * the mobile phone number and wechatOpenid can be set.
 */
package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * A user account of the service.
 */
public class User implements Serializable {
    /**
     * Kept at 1 so that serialized users stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String username;
    private String nickname;
    private String mobilephone;
    private String wechatOpenid;
    private Role role;

    public long getId() {
        return id;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setWechatOpenid(String wechatOpenid) {
        this.wechatOpenid = wechatOpenid;
    }

    public Role getRole() {
        return role;
    }
}
