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
	/** 登录后已取过下载数据 */
	public static boolean downloadInited = false;
	/** 设置页改过昵称的显示 */
	public static boolean nicknameChanged = false;
	/** 未读的通知数 */
	public static int unreadNoticeCount = 0;
	/** 未读的私信数 */
	public static int unreadMessageCount = 0;
}
