/*
 * Adapts a list of DiseaseClass groups for an ExpandableListView, using each group's children list
 * as its child rows. Group and child rows show only the name, with views recycled when Android
 * passes one in. Every child can be selected, and ids are plain positions.
 */
package com.telreza.basic.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.DiseaseClass;

import java.util.List;

/**
 * 两级分类列表的适配器：每个 DiseaseClass 是一组，它的 children 是组内的子项，都只显示名称
 */
public class DiseaseClassAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<DiseaseClass> groups;

	public DiseaseClassAdapter(Activity activity, List<DiseaseClass> groups) {
		this.inflater = LayoutInflater.from(activity);
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		// A null group list gives zero groups.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose children list is null shows no children, so getChild is only asked for
		// positions in a non-null list.
		List<DiseaseClass> children = groups.get(groupPosition).children;
		return children == null ? 0 : children.size();
	}

	@Override
	public DiseaseClass getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public DiseaseClass getChild(int groupPosition, int childPosition) {
		// Relies on getChildrenCount: the list only asks for child positions below that count,
		// which is zero when children is null.
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the child position alone, so the first child of every group gets id 0; that is
		// why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids follow positions, so they change whenever the data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A row is inflated only when none is offered for reuse; the name is then set on every
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_disease_class_group, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.adapter_disease_class_group_tv_name);
		nameText.setText(getGroup(groupPosition).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Same reuse as the group row, with the child layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_disease_class_child, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.adapter_disease_class_child_tv_name);
		nameText.setText(getChild(groupPosition, childPosition).name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 子项可点击，选择结果由列表的 OnChildClickListener 处理
		return true;
	}
}
