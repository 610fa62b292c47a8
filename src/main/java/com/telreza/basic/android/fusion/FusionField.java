/*
 * Process-wide mutable statics that the client shares: cache paths on external storage, list and
 * display settings, login state, the forum location being viewed, and a dialog key listener. Every
 * field is read and written directly, so a value set anywhere is seen everywhere for the life of
 * the process.
 */
package com.telreza.basic.android.fusion;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import java.util.Date;

/**
 * 全局变量：登录状态、当前用户、设置项和SD卡上的缓存路径
 */
public class FusionField {

	/** SD卡根目录 */
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	/** 论坛图片缓存目录 */
	public static String BBSPIC_PATH = SDCARD_PATH + "/medforum/bbspic/";
	/** 用户头像缓存目录 */
	public static String USERPIC_PATH = SDCARD_PATH + "/medforum/userpic/";
	/** 门户新闻图片缓存目录 */
	public static String HOMEPIC_PATH = SDCARD_PATH + "/medforum/homepic/";
	/** 调试日志目录 */
	public static String LOG_PATH = SDCARD_PATH + "/medforum/log/";
	/** 下载的安装包 */
	public static String APK_PATH = SDCARD_PATH + "/medforum.apk";

	/** 活动版块的fid */
	public static final String IIYI_ACTIVITIES_FID = "1";

	/** 列表每页条数 */
	public static int LISTPAGE_PERNUM = 10;
	/** 帖子内容每页条数（设置项） */
	public static int CONTENTPAGE_PERNUM = 10;
	/** 帖子字体大小（设置项） */
	public static int DEFAULT_FONT_SIZE = 18;
	/** 是否下载图片（设置项） */
	public static boolean PIC_DOWNLOAD = true;
	/** 是否压缩图片（设置项） */
	public static boolean PIC_GZIP = true;

	public static boolean isLogOpen = false;
	/** 接口地址是否用重定向的形式 */
	public static boolean serviceRedirect = false;
	public static String version = "";
	public static String USER_AGENT = null;
	/**
	 * Starts at the epoch, so the first comparison against it treats the last update check as long
	 * past.
	 */
	public static Date lastCheckUpdate = new Date(0);

	// 登录信息
	public static boolean isLogin = false;
	/**
	 * These start as empty strings rather than null, so they can be compared or concatenated
	 * before any login.
	 */
	public static String uid = "";
	public static String userId = "";
	public static String password = "";
	public static String group = "";
	public static String groupId = "";
	public static boolean saveUser = true;
	public static boolean savePassword = false;
	public static String userAuth = null;

	// 当前浏览的版块、主题、分类和上传的图片
	public static String fid = "";
	public static String tid = "";
	public static String typeID = "";
	public static String imageId = "";

	/** 自动登录标志：启动时用保存的帐号登录 */
	public static boolean isAutoLogin = false;

	/** 确认对话框屏蔽搜索键 */
	public static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns true only for the search key, which consumes it so it cannot act on the
			// dialog; every other key returns false and gets the dialog's default handling.
			return keyCode == KeyEvent.KEYCODE_SEARCH;
		}
	};
}
