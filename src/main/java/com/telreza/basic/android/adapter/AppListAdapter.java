/*
 * Feeds a list of apps into a ListView, one row per AppInfo with its title, description and an
 * icon fetched by the given ImageLoader. Rows are recycled through a ViewHolder kept in the view's
 * tag, so each bind only resets the texts and the icon.
 */
package com.telreza.basic.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.base.AppInfo;
import com.jky.struct2.image.ImageLoader;

import java.util.List;

/**
 * 精彩推荐列表的适配器：每行显示应用的图标、名称和简介，图标由 ImageLoader 从网络加载
 */
public class AppListAdapter extends BaseAdapter {

	/**
	 * Created once from the context; every row inflates through it.
	 */
	private final LayoutInflater inflater;
	private final List<AppInfo> items;
	private final ImageLoader imageLoader;

	public AppListAdapter(Context context, List<AppInfo> items, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows and getItem is never reached.
		return items == null ? 0 : items.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a brand-new row is inflated and has its child views looked up; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_app_list_item, parent, false);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.adapter_app_list_iv_icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.adapter_app_list_tv_title);
			holder.describeText = (TextView) convertView.findViewById(R.id.adapter_app_list_tv_describe);
			// The holder stays with the row view, so later binds of this row skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo appInfo = getItem(position);
		holder.titleText.setText(appInfo.title);
		holder.describeText.setText(appInfo.description);
		// 先显示默认图标，图片下载完成后替换
		holder.iconImage.setImageResource(R.drawable.ic_app_list_default);
		// Rows are reused for other positions, so the placeholder set just above keeps a reused
		// row from briefly showing the icon of the app it held before.
		imageLoader.display(holder.iconImage, appInfo.imgUrl);
		return convertView;
	}

	/**
	 * Caches the three child views of one row so each bind touches them directly.
	 */
	static final class ViewHolder {
		ImageView iconImage;
		TextView titleText;
		TextView describeText;
	}
}
