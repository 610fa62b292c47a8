package com.telreza.basic.android.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用运行时的全局状态
 */
public class AppState {
	/** 正在退出程序 */
	public static boolean exiting = false;

	/** 头像已换，应用页需重新显示 */
	public static boolean headPicChanged = false;
	/** 未读私信数 */
	public static int letterCount = 0;
	/** 未读通知数 */
	public static int msgCount = 0;
	/** 家庭医生的新订单数 */
	public static int orderCount = 0;
	/** 家庭医生的新问题数 */
	public static int questionCount = 0;
	/** 应用页的新内容数（家庭医生的待处理订单和未回答问题），点亮应用标签的角标 */
	public static int appsNewCount = 0;
	/** 其他新内容数（未读私信），点亮应用标签的角标 */
	public static int otherNewCount = 0;
	/** 页面之间传递的大对象，取出的一方用后移除 */
	public static final Map<String, Object> DataCache = new HashMap<String, Object>();
	/** 新病例数，病例页显示后清零 */
	public static int newCount = 0;
	/** 未读的论坛通知数 */
	public static int unreadNoticeCount = 0;
	/** 登录后已取过下载数据 */
	public static boolean downloadInited = false;
	/** 设置页改过昵称的显示 */
	public static boolean nicknameChanged = false;
	/** 个人资料已修改 */
	public static boolean profileModified = false;
}
