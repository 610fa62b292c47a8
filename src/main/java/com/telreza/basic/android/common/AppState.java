package com.telreza.basic.android.common;

/**
 * 应用运行时的全局状态
 */
public class AppState {
	/** 正在退出程序 */
	public static boolean exiting = false;
}
