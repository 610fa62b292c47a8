package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/*
 * Stand-in for the Tencent QQ sign-in SDK's authorisation screen (an outside sign-in service that
 * is not rebuilt): it never signs anyone in. It answers the caller's "com.tencent.auth.BROWSER"
 * receiver with an error and closes.
 */
public class QQAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent("com.tencent.auth.BROWSER");
        answer.putExtra("error", "unavailable");
        answer.putExtra("error_description", "QQ登录服务不可用");
        sendBroadcast(answer);
        finish();
    }
}
