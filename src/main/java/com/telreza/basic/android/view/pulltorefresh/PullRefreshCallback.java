/*
 * Callback with no arguments, so it cannot say which end was pulled.
 */
package com.telreza.basic.android.view.pulltorefresh;

/**
 * 开始在顶部或底部拉动时回调，由 PullToRefreshBase.setPullRefreshCallback 注册
 */
public interface PullRefreshCallback {
	void onPullStart();
}
