/*
 * Callback interface with one method, for drag releases on MyScrollView.
 */
package com.telreza.basic.android.apps.yikao.view;

/**
 * MyScrollView 上手指拖动了一段距离后松开时回调
 */
public interface ExamScrollListener {
	void onScrollStart();
}
