package com.telreza.basic.android.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用运行时的全局状态
 */
public class AppState {
	/** 正在退出程序 */
	public static boolean exiting = false;

	/** 页面之间传递的大对象，取出的一方用后移除 */
	public static final Map<String, Object> DataCache = new HashMap<String, Object>();
	/** 新病例数，病例页显示后清零 */
	public static int newCount = 0;
	/** 未读的论坛通知数 */
	public static int unreadNoticeCount = 0;
	/** 个人资料已修改 */
	public static boolean profileModified = false;
	/** 头像已更换，显示头像的页面需重新加载 */
	public static boolean headPicChanged = false;
}
