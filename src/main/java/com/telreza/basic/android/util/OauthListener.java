package com.telreza.basic.android.util;

/**
 * 微博授权(绑定)的结果
 */
public interface OauthListener {

	/**
	 * 授权结束
	 *
	 * @param result	是否授权成功
	 * @param type	平台：1新浪，2腾讯
	 */
	void onOauthResult(boolean result, int type);
}
