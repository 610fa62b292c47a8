/*
 * ThreadBannerAdapter calls onBannerClick with the banner of the page that was tapped.
 */
package com.telreza.basic.android.apps.luntan.adapter;

import com.telreza.basic.android.apps.yingyong.bean.BannerItemBean;

/**
 * 帖子列表页：Banner被点击
 */
public interface ThreadListCallback {
	void onBannerClick(BannerItemBean banner);
}
