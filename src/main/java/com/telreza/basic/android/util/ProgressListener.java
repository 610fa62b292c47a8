package com.telreza.basic.android.util;

/**
 * 图片下载进度的接收者
 */
public interface ProgressListener {

	/**
	 * 下载进度，在下载线程上调用
	 *
	 * @param url 图片地址
	 * @param progressed 已下载的百分比(0-100)
	 * @param isFinish 是否已下载完
	 */
	void sendProgress(String url, long progressed, boolean isFinish);
}
