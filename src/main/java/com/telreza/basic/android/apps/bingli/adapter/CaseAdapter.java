/*
 * Supplies TwoLineAdapter with each case's title and detail line, and an avatar loaded by the
 * shared ImageLoader.
 */
package com.telreza.basic.android.apps.bingli.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.bingli.bean.CaseItem;
import com.telreza.basic.android.util.DateUtils;
import com.jky.struct2.image.ImageLoader;

import java.util.ArrayList;

/**
 * 病例列表：作者头像，标题，作者、时间和回复数
 */
public class CaseAdapter extends TwoLineAdapter<CaseItem> {
	private final ImageLoader imageLoader;

	public CaseAdapter(Activity activity, ArrayList<CaseItem> cases, ImageLoader imageLoader) {
		super(activity, cases);
		this.imageLoader = imageLoader;
	}

	@Override
	protected CharSequence title(CaseItem item) {
		return item.title;
	}

	@Override
	protected CharSequence detail(CaseItem item) {
		// Two spaces separate the author, the formatted time and the reply count; for example,
		// author "A" with 12 replies gives "A  <time>  12".
		return item.userName + "  " + DateUtils.formatTime(item.date) + "  " + item.replies;
	}

	@Override
	protected void showImage(ImageView view, CaseItem item) {
		// The default picture is set first, so a recycled row shows the placeholder instead of a
		// previous row's avatar while the new one loads.
		view.setImageResource(R.drawable.ic_detault_doctor_small_img);
		imageLoader.display(view, item.avatar);
	}
}
