/*
 * Lists a drug's detail sections, showing each section's title and HTML content at the font size
 * chosen in the settings. The font size is read once when the adapter is built, so a later change
 * to the setting only takes effect in a new adapter.
 */
package com.telreza.basic.android.apps.yongyao.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yongyao.bean.DrugDetailItem;
import com.telreza.basic.android.util.AppUtils;

import java.util.List;

/**
 * 药品详情的各段：标题和 HTML 内容，用设置里选的字号
 */
public class DrugDetailAdapter extends BaseAdapter {

	private final Context context;
	private final List<DrugDetailItem> items;
	private final float textSize;

	public DrugDetailAdapter(Context context, List<DrugDetailItem> items) {
		this.context = context;
		this.items = items;
		// The size is read once here, not per row.
		textSize = AppUtils.getFontSize(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DrugDetailItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_drug_detail_item, parent, false);
		}
		DrugDetailItem item = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.adapter_drug_detail_item_tv_title);
		TextView content = (TextView) convertView.findViewById(R.id.adapter_drug_detail_item_tv_content);
		title.setText(item.title);
		// Titles are drawn 2 units larger than the content text.
		title.setTextSize(textSize + 2);
		// Content is parsed as HTML before it is shown.
		content.setText(Html.fromHtml(item.content));
		content.setTextSize(textSize);
		return convertView;
	}
}
