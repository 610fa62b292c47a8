package com.telreza.basic.android.util;

/**
 * 发送微博的过程
 */
public interface SendListener {

	/**
	 * 开始发送
	 *
	 * @param type	平台：1新浪，2腾讯
	 */
	void onSendStart(int type);

	/**
	 * 发送结束
	 *
	 * @param result	200为发送成功，其他为失败
	 * @param type	平台：1新浪，2腾讯
	 */
	void onSendResult(int result, int type);
}
