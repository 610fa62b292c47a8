/*
 * Static helpers for device services used across the app: network state, package version, camera
 * and gallery intents, text sizes read through PrefsHelper, and the soft keyboard. They also
 * define a file layout under zlzs on external storage, with db, download, cache and camera
 * folders. Database paths are rebuilt from the storage root on each call, and each rebuild also
 * refreshes the static dbDir.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.widget.TextView;

import java.io.File;

/**
 * 应用的常用工具方法
 */
public class AppUtils {
	/** 离线数据库的目录（SD卡上 zlzs/db/），以分隔符结尾 */
	public static String dbDir = getDbDirectory();

	/** 当前是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null; both checks turn that, or the lack of an active
		// network, into false rather than an exception.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 应用的版本号，取不到时为0 */
	public static int getVersionCode(String packageName, Context context) {
		try {
			// Flag 0 asks for no extra package data; an unknown package name yields 0.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 拍照保存的文件：SD卡上 zlzs/camera/ 下按时间命名；SD卡不可用时为null */
	public static File createCameraFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "zlzs/camera");
		// mkdirs is tried only when the folder is missing; if it fails the caller gets null, the
		// same as with no SD card.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// The millisecond clock names the file, so two calls in the same millisecond return the
		// same path.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** 拍照，照片存到file */
	public static Intent getCameraIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full picture to this file instead of
		// returning a small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** 从相册选择一张图片 */
	public static Intent getGalleryIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/** 设置里选的正文字号(sp)：1 大，2 中，3 小（默认） */
	public static float getTextSize(Context context) {
		// Any stored value other than 1 or 2, including an unset key, yields 16.
		switch (PrefsHelper.getInstance(context).getInt("textSize", 3)) {
		case 1:
			return 20;
		case 2:
			return 18;
		default:
			return 16;
		}
	}

	/** 隐藏输入法 */
	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to hide from, so the call is skipped.
		if (focus != null && manager != null) {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 弹出输入法，输入到当前获得焦点的输入框 */
	public static void showSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && manager != null) {
			manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 详情正文的字号(sp)：比 getTextSize 小 2，即 18、16、14 */
	public static float getFontSize(Context context) {
		return getTextSize(context) - 2;
	}

	/** 数据集 type（id 同 getDbPath）已下载到本机 */
	public static boolean isDataSetReady(int type, long id) {
		// isFile is false both for a missing path and for a directory of that name.
		return new File(getDbPath(type, id)).isFile();
	}

	/** 数据集下载完成的时间（文件的修改时间，毫秒）；没有下载时为空串。id 不大于 0 时是不分 id 的数据集（如用药 5、6，同 getDbPath(type, -1)） */
	public static String getDownloadTime(int type, long id) {
		// For type 5, id 0 maps to -1 and the file zlzs_applica_5.db, while id 12 reads
		// zlzs_applica_5_12.db; the result is epoch milliseconds as text.
		File file = new File(getDbPath(type, id > 0 ? id : -1));
		return file.isFile() ? String.valueOf(file.lastModified()) : "";
	}

	/** 是否显示大图（设置项 large_image，默认显示） */
	public static boolean isLargeImageEnabled(Context context) {
		return PrefsHelper.getInstance(context).getBoolean("large_image", true);
	}

	/** 离线数据库的目录（SD卡上 zlzs/db/），以分隔符结尾；SD卡的路径可能变，每次重取并记入 dbDir */
	public static String getDbDirectory() {
		// The result has the form <storage root>/zlzs/db/ with a trailing separator, so callers
		// append file names directly.
		dbDir = new File(Environment.getExternalStorageDirectory(), "zlzs/db").getPath() + File.separator;
		return dbDir;
	}

	/** 离线数据库的路径：id 小于0时为类型的 zlzs_applica_<type>.db，否则为 zlzs_applica_<type>_<id>.db */
	public static String getDbPath(int type, long id) {
		// Type 3 with id 7 gives zlzs_applica_3_7.db and with id -1 gives zlzs_applica_3.db; id 0
		// still gets the _0 suffix.
		return getDbDirectory() + "zlzs_applica_" + type + (id < 0 ? "" : "_" + id) + ".db";
	}

	/** 其他下载文件的目录（SD卡上 zlzs/download/），以分隔符结尾 */
	public static String getDownloadDir() {
		return new File(Environment.getExternalStorageDirectory(), "zlzs/download").getPath() + File.separator;
	}

	/** 首页切到应用页（tag 为 "TabYingYong"）：HomeTabActivity 收到 ACTION_TAB_CHANGE 后切换 */
	public static void selectHomeTab(Context context, String tag) {
		context.sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_TAB_CHANGE"));
	}

	/** 隐藏输入法 */
	public static void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	/** 试卷(cateType 0)编号为 sort 的题库文件 db_exam_&lt;sort&gt;.db 的路径 */
	public static String getFilePath(int cateType, long sort) {
		// Sort 12 gives <db directory>db_exam_12.db.
		return getDbDirectory() + "db_exam_" + sort + ".db";
	}

	/** 试卷的题库文件已下载到本地 */
	public static boolean hasLocalExam(int cateType, long sort) {
		return new File(getFilePath(cateType, sort)).isFile();
	}

	/** 应用的版本名，取不到时为空串 */
	public static String getVersionName(String packageName, Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			// A package may declare no versionName, so null also maps to the empty string.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** SD卡是否可用 */
	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 程序在SD卡上的缓存目录(zlzs/cache/)：下载的安装包等；SD卡不可用时为null */
	public static String getStoragePath(Context context) {
		if (!isSdCardMounted()) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), "zlzs/cache").getPath() + "/";
	}

	/** 显示一条提示 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 页面关闭时收起输入法 */
	public static void onActivityFinish(Activity activity) {
		hideSoftInput(activity);
	}

	/** 显示文字 */
	public static void setTextValue(TextView textView, String value) {
		textView.setText(value);
	}

	/** 打开首页的标签页（首页收到广播后切到"应用"标签页） */
	public static void switchTab(Context context, String tab) {
		// The tab name travels as the "tab" extra of the broadcast.
		context.sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_TAB_CHANGE").putExtra("tab", tab));
	}
}
