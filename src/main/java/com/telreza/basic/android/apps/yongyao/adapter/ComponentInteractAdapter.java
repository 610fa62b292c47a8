/*
 * Feeds an ExpandableListView from two parallel lists: groups.get(i) is a header, and
 * children.get(i) holds that group's rows. The two lists must have the same length and order.
 * Group rows show the header string. Child rows show an optional title and content rendered from
 * HTML.
 */
package com.telreza.basic.android.apps.yongyao.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;

import java.util.List;

/**
 * 分组的条目列表（成分的相互作用、配伍禁忌的各项）：组是标题，组下每条显示可有的标题和内容
 */
public class ComponentInteractAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<String> groups;
	/**
	 * children must have one inner list per entry in groups, and an empty inner list gives a group
	 * with no rows.
	 */
	private final List<List<FavoriteItem>> children;

	public ComponentInteractAdapter(Context context, List<String> groups, List<List<FavoriteItem>> children) {
		inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public FavoriteItem getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		FavoriteItem item = getChild(groupPosition, childPosition);
		TextView title = (TextView) convertView.findViewById(android.R.id.text1);
		title.setText(item.title);
		// The title line collapses when the title is null or empty, so only the content shows.
		title.setVisibility(TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.content == null ? "" : Html.fromHtml(item.content));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display-only and cannot be selected.
		return false;
	}
}
