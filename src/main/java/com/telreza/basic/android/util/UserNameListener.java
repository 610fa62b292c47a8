package com.telreza.basic.android.util;

/**
 * 取得已绑定微博账号的用户名
 */
public interface UserNameListener {

	/**
	 * 用户名取回
	 *
	 * @param result	用户名，取不到时为null
	 * @param type	平台：1新浪，2腾讯
	 */
	void onUserNameResult(String result, int type);
}
