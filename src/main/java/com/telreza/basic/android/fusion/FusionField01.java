package com.telreza.basic.android.fusion;

/**
 * 自动登录标志：启动时用保存的帐号登录
 */
public class FusionField01 {
	public static boolean isAutoLogin = false;
}
