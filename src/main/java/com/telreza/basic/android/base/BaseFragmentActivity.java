package com.telreza.basic.android.base;

import android.support.v4.app.FragmentActivity;

/**
 * 含Fragment页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
