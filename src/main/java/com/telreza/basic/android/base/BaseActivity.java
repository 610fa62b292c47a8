/*
 * Base activity whose onCreate calls readIntent right after the platform setup; initViews is an
 * empty hook that is not called here.
 */
package com.telreza.basic.android.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有页面的基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent();
	}

	/** 读取启动页面的参数，在页面的其他初始化之前 */
	public void readIntent() {
	}

	/** 找出并设置页面的控件 */
	public void initViews() {
	}
}
