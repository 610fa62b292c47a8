package com.tencent.tauth.http;

/*
 * Stand-in for the Tencent QQ sign-in SDK (an outside sign-in service): the answer of an API call.
 */
public interface Callback {
    void onSuccess(Object obj);

    void onFail(int ret, String msg);
}
