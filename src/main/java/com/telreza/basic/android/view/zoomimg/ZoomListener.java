package com.telreza.basic.android.view.zoomimg;

/**
 * 缩放图片的点击回调
 */
public interface ZoomListener {

	/** 单击图片，关闭浏览 */
	void onCloseClick();
}
