/*
 * Lets FloorAdapter draw case detail floors by mapping each CaseReply into its Floor value.
 */
package com.telreza.basic.android.apps.bingli.adapter;

import android.app.Activity;

import com.telreza.basic.android.adapter.FloorAdapter;
import com.telreza.basic.android.adapter.ListItemCallback;
import com.telreza.basic.android.apps.bingli.bean.CaseReply;

import java.util.List;

/**
 * 病例详情的楼层
 */
public class CaseDetailAdapter extends FloorAdapter<CaseReply> {

	public CaseDetailAdapter(Activity activity, List<CaseReply> replies, ListItemCallback callback, int screenWidth) {
		super(activity, replies, callback, screenWidth);
	}

	@Override
	protected Floor floorOf(CaseReply item) {
		// The argument order must match Floor's constructor; collected is null except on the first
		// floor built by CaseParser.parseDetail.
		return new Floor(item.avatar, item.userName, item.from, item.title, item.content, item.support, item.floor,
				item.date, item.collected, item.images);
	}
}
