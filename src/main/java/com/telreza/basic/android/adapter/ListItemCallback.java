package com.telreza.basic.android.adapter;

import android.view.View;

/**
 * 列表行里的按钮和图片的点击
 */
public interface ListItemCallback {
	/** 第position行里的view被点击 */
	void onItemChildClick(View view, int position);

	/** 第position行的第index张图片被点击 */
	void onImageClick(int position, int index);
}
