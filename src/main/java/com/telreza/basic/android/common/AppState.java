package com.telreza.basic.android.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用运行时的全局状态
 */
public class AppState {
	/** 正在退出程序 */
	public static boolean exiting = false;
	/** 页面间传递的大对象，如待裁剪的图片(bmp)和裁剪后的图片(retBmp)及其文件(path) */
	public static Map<String, Object> DataCache = new HashMap<String, Object>();
	/** 个人资料已修改 */
	public static boolean profileModified = false;
	/** 头像已更换，显示头像的页面需重新加载 */
	public static boolean headPicChanged = false;
}
