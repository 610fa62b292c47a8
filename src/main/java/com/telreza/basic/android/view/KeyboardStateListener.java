/*
 * Callback giving a layout's new height first and its old height second.
 */
package com.telreza.basic.android.view;

/**
 * 布局高度变化的监听（软键盘弹出或收起时高度改变）
 */
public interface KeyboardStateListener {

	void onHeightChanged(int newHeight, int oldHeight);
}
