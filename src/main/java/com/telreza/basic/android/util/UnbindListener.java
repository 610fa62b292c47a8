package com.telreza.basic.android.util;

/**
 * 解除微博绑定的过程
 */
public interface UnbindListener {

	/**
	 * 开始解除绑定
	 *
	 * @param type	平台：1新浪，2腾讯
	 */
	void onUnbindStart(int type);

	/**
	 * 解除绑定结束
	 *
	 * @param result	200为成功，其他为失败
	 * @param type	平台：1新浪，2腾讯
	 */
	void onUnbindResult(int result, int type);
}
