package com.telreza.basic.android.view.pulltorefresh;

import android.content.Context;

/**
 * 刷新头部的文字代理：记住一个刷新状态，设置到列表上时让头部显示该状态的图标与文字
 * （文字取自 FlipLoadingLayout 对应状态的字符串）。
 */
public class LoadingLayoutProxy {
	
	/**
	 * Starts at RESET, so applyTo before any setState shows the reset view.
	 */
	private PullToRefreshBase.State state = PullToRefreshBase.State.RESET;
	
	/**
	 * The context is accepted for the callers' construction; the texts come from the header
	 * layout's own resources.
	 */
	public LoadingLayoutProxy(final Context context) {
	}
	
	/**
	 * Only stored; the header changes at the next applyTo.
	 */
	public final void setState(final PullToRefreshBase.State state) {
		this.state = state;
	}
	
	/**
	 * Package-private, so only pull-to-refresh classes apply the state.
	 */
	final void applyTo(final FlipLoadingLayout layout) {
		switch (state) {
		case PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case REFRESHING:
			layout.refreshing();
			break;
		// RESET and any other state show the reset view.
		default:
			layout.resetView();
			break;
		}
	}
}
