package com.tencent.tauth.bean;

/*
 * Stand-in for the Tencent QQ sign-in SDK: the QQ user's open id.
 */
public class OpenId {
    private final String openId;

    public OpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
