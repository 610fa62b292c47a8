/*
 * Expandable list in which each group is a section name and its single child is that section's
 * text, taken from values at the same index. names and values must therefore line up, and values
 * must be at least as long as names. When adaptImage is set, children are rendered through the
 * shared ContentImageList, whose image tags index into its image list; otherwise the text is shown
 * as is.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.ContentImageList;
import com.telreza.basic.android.util.AppUtils;

import java.util.List;

/**
 * 内容的分段：每组是一个段名，展开后是该段的内容；adaptImage 时内容里的图片显示出来
 */
public class ContentAdapter extends BaseExpandableListAdapter {
	private final Activity activity;
	private final ContentImageList imageList;
	private final List<String> names;
	private final List<String> values;
	private final boolean adaptImage;

	public ContentAdapter(Activity activity, ContentImageList imageList, List<String> names, List<String> values,
			boolean adaptImage) {
		this.activity = activity;
		this.imageList = imageList;
		this.names = names;
		this.values = values;
		this.adaptImage = adaptImage;
	}

	@Override
	public int getGroupCount() {
		return names.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every section has exactly one child that holds its whole content.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return names.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return values.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Always 0, since each group has only one child.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is cast directly to TextView, so the group layout's root must be a TextView.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.adapter_yingyong_content_group, parent, false));
		view.setText(names.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A new layout is inflated on every call and convertView is ignored, because content views
		// are appended; a reused layout would still hold the views added for an earlier section.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.adapter_yingyong_content_child,
				parent, false);
		String value = values.get(groupPosition);
		if (adaptImage) {
			// Images are made clickable here, and clicks go to the listener held by the image
			// list.
			imageList.addContentViews(layout, value, "<img>", "</img>", true);
		} else {
			TextView text = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_yingyong_content_text, layout, false);
			text.setTextSize(AppUtils.getTextSize(activity));
			// The text is trimmed and uses the same text size setting as ContentImageList's text
			// views.
			text.setText(value.trim());
			layout.addView(text);
		}
		return layout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so only the images' own click listeners respond.
		return false;
	}
}
