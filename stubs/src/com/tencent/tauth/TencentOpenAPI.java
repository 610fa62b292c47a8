package com.tencent.tauth;

import com.tencent.tauth.http.Callback;

/*
 * Stand-in for the Tencent QQ sign-in SDK (an outside sign-in service that is not rebuilt): it is
 * never a way in, so looking up the open id of a token always fails.
 */
public class TencentOpenAPI {
    public static void openid(String accessToken, Callback callback) {
        callback.onFail(-1, "QQ登录服务不可用");
    }
}
