package com.telreza.basic.android.common;

/**
 * 应用运行时的全局状态
 */
public class AppState {
	/** 正在退出程序 */
	public static boolean exiting = false;
	/** 新病例数，病例页显示后清零 */
	public static int newCount = 0;
	/** 未读的论坛通知数 */
	public static int unreadNoticeCount = 0;
}
