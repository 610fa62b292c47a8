/*
 * Serves two lists through one adapter: type 1 shows the recharge tiers, and any other type shows
 * the bean journal entries. getCount, getItem and bind all check type, so they always read the
 * same list.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.apps.yingyong.model.BeanJournal;
import com.telreza.basic.android.apps.yingyong.model.ObtainBeanItem;
import com.telreza.basic.android.util.CountUtils;
import com.telreza.basic.android.util.DateUtils;

import java.util.List;

/**
 * type 1：充值的各档，点"购买"把该档（ObtainBeanItem）作为消息 0 发给 handler；type 2：收支记录
 */
public class ObtainBeanAdapter extends RowAdapter<BeanJournal> {
	private final Handler handler;
	private final List<ObtainBeanItem> beanItems;
	/**
	 * Starts at 1, which shows the tier list.
	 */
	private int type = 1;

	public ObtainBeanAdapter(Activity activity, List<BeanJournal> journals, Handler handler,
			List<ObtainBeanItem> beanItems) {
		super(activity, journals);
		this.handler = handler;
		this.beanItems = beanItems;
	}

	/**
	 * Only switches the list read by later calls; it does not notify the list view itself.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return type == 1 ? beanItems.size() : items.size();
	}

	@Override
	public Object getItem(int position) {
		return type == 1 ? beanItems.get(position) : items.get(position);
	}

	@Override
	void bind(int position, ImageView image, TextView title, TextView info, TextView right, Button button) {
		if (type == 1) {
			// Declared final so the click listener below can capture this tier.
			final ObtainBeanItem item = beanItems.get(position);
			title.setText(item.beans + "个爱医豆");
			info.setText(item.des);
			right.setText(item.rmb + "元");
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message has what 0 and the tier as obj, and is handled on the handler's
					// thread.
					handler.obtainMessage(0, item).sendToTarget();
				}
			});
		} else {
			BeanJournal journal = items.get(position);
			title.setText(journal.des);
			// The journal time goes through CountUtils.parseNumber before DateUtils formats it;
			// the bean amount is shown as given.
			info.setText(DateUtils.formatTime(CountUtils.parseNumber(journal.time)));
			right.setText(journal.beans);
		}
	}
}
