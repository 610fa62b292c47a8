/*
 * Builds rows for the document list. It inflates the item layout only when no recycled view is
 * passed in, fills the icon, title and description, and leaves the checkbox state to
 * BaseListAdapter.bindSelection.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.BaseListAdapter;
import com.telreza.basic.android.apps.yingyong.bean.DocumentItem;

import java.util.List;

/**
 * 我的文献列表：图标、标题和简介，编辑模式下可多选
 */
public class DocumentListAdapter extends BaseListAdapter<DocumentItem> {
	private final ImageLoader imageLoader;

	public DocumentListAdapter(Context context, List<DocumentItem> items) {
		super(context, items);
		// Icons come from the loader named "img_small".
		imageLoader = ImageLoaderManager.getInstance(context).getLoader("img_small");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yingyong_document_item, parent, false);
		}
		DocumentItem item = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.adapter_yingyong_document_iv_icon);
		// The default icon is set before loading starts, so a recycled row does not show the
		// previous document's icon in the meantime.
		icon.setImageResource(R.drawable.ic_app_list_default);
		imageLoader.display(icon, item.iconUrl);
		((TextView) convertView.findViewById(R.id.adapter_yingyong_document_tv_title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.adapter_yingyong_document_tv_describe)).setText(item.description);
		// Passes the checkbox and position so bindSelection can show this row's edit-mode
		// selection.
		bindSelection(convertView, (CheckBox) convertView.findViewById(R.id.adapter_yingyong_document_cb), position);
		return convertView;
	}
}
