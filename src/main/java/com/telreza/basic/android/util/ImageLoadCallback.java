/*
 * Nothing is reported while no listener is set.
 */
package com.telreza.basic.android.util;

import com.jky.struct2.image.ImageLoader;

/**
 * 图片加载器的下载进度回调：把已下载的字节数换算成百分比交给ProgressListener
 */
public class ImageLoadCallback implements ImageLoader.LoadCallback {

	private ProgressListener progressListener;

	public final void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	@Override
	public void onProgress(String url, long loaded, long total) {
		// The field is read once, so the null check and the call use the same listener even if it
		// is replaced meanwhile.
		ProgressListener listener = progressListener;
		if (listener == null) {
			return;
		}
		// 不知道总大小时只能报0，下载完时由加载器补报
		long percent = total > 0 ? loaded * 100 / total : 0;
		// 512 of 2048 bytes gives 25. The cap keeps any overshoot at 100, and finished is true
		// only when the total is known.
		listener.sendProgress(url, Math.min(percent, 100), total > 0 && loaded >= total);
	}
}
