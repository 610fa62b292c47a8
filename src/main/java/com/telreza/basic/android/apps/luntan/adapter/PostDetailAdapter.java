/*
 * Feeds a thread's floors to FloorAdapter, which draws each row from the Floor that floorOf
 * returns. This class only maps PostBean fields into the Floor constructor, in its argument order.
 */
package com.telreza.basic.android.apps.luntan.adapter;

import android.app.Activity;

import com.telreza.basic.android.adapter.FloorAdapter;
import com.telreza.basic.android.adapter.ListItemCallback;
import com.telreza.basic.android.apps.luntan.bean.PostBean;

import java.util.List;

/**
 * 帖子详情的楼层
 */
public class PostDetailAdapter extends FloorAdapter<PostBean> {

	public PostDetailAdapter(Activity activity, List<PostBean> posts, ListItemCallback callback, int screenWidth) {
		super(activity, posts, callback, screenWidth);
	}

	@Override
	protected Floor floorOf(PostBean item) {
		// collected is "1" or "0" only on floor 1 of a page parsed by parseDetail. Every other
		// floor passes null.
		return new Floor(item.avatar, item.username, item.from, item.title, item.content, item.support, item.floor,
				item.date, item.collected, item.images);
	}
}
