package com.telreza.basic.android.adapter;

import android.view.View;

/**
 * 已选图片列表里的按钮（删除、重新上传）的点击回调
 */
public interface PicActionListener {

	/**
	 * @param v 被点击的按钮
	 * @param position 图片所在的行
	 */
	void onPicAction(View v, int position);
}
