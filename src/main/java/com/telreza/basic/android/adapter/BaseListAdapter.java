/*
 * Base for lists whose rows can be checked for deletion. Each item carries its own checked flag,
 * so selection lives in the shared data list, not in the views. Subclasses call bindSelection from
 * getView; in edit mode a tap on the row goes through SelectClickListener to toggleSelected, which
 * flips the flag, redraws, and, when the context is a BaseDeleteListActivity, tells it whether
 * everything is checked and whether anything is.
 */
package com.telreza.basic.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.telreza.basic.android.activity.BaseDeleteListActivity;
import com.telreza.basic.android.bean.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 可编辑(多选删除)列表的适配器：编辑模式下每行显示选择框，点击整行选中或取消；
 * 选中的变化告诉所在的BaseDeleteListActivity，以切换它的全选/反选和删除/取消按钮
 */
public abstract class BaseListAdapter<T extends SelectableItem> extends BaseAdapter {

	/**
	 * Also checked in toggleSelected to reach the hosting BaseDeleteListActivity.
	 */
	protected final Context context;
	/** 与页面共用的数据源 */
	protected final List<T> items;
	/** 是否在编辑模式中 */
	protected boolean editMode = false;

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list must not be null; there is no null check here.
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 进入或退出编辑模式；退出时清除所有选中
	 */
	public void setEditMode(boolean editMode) {
		// No notifyDataSetChanged here, so visible rows change only when the caller refreshes the
		// list.
		this.editMode = editMode;
		if (!editMode) {
			setAllChecked(false);
		}
	}

	/** 全部选中 */
	public final void selectAll() {
		setAllChecked(true);
		notifyDataSetChanged();
	}

	/** 全部取消选中 */
	public final void unselectAll() {
		setAllChecked(false);
		notifyDataSetChanged();
	}

	/** 选中的项 */
	public final List<T> getSelectedItems() {
		// Builds a new list on each call; it holds the same item objects, so changing their flags
		// changes the shared data.
		List<T> selected = new ArrayList<T>();
		for (T item : items) {
			if (item.checked) {
				selected.add(item);
			}
		}
		return selected;
	}

	/**
	 * 选中或取消一项，并按选中的数量更新页面：全部选中时为全选状态，有选中时底部按钮为删除
	 */
	public final void toggleSelected(int position) {
		T item = items.get(position);
		item.checked = !item.checked;
		notifyDataSetChanged();
		if (context instanceof BaseDeleteListActivity) {
			BaseDeleteListActivity<?> activity = (BaseDeleteListActivity<?>) context;
			// Example: with 5 items and all 5 checked the activity gets setSelectAll(true) and
			// updateDeleteButton(true); unchecking one gives false and true; with none checked,
			// both are false.
			int count = getSelectedItems().size();
			activity.setSelectAll(count == items.size());
			activity.updateDeleteButton(count > 0);
		}
	}

	/**
	 * 在getView中调用：编辑模式下显示选择框并让整行点击切换选中，否则隐藏选择框，点击交给列表
	 */
	protected final void bindSelection(View row, CompoundButton checkBox, int position) {
		// GONE outside edit mode, so the box takes no space in the row.
		checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		checkBox.setChecked(items.get(position).checked);
		// 选择框本身不接收点击，由整行处理
		checkBox.setClickable(false);
		// Not focusable either, so the row itself gets the touch and the click.
		checkBox.setFocusable(false);
		if (editMode) {
			// A new listener on every bind captures this bind's position, because a recycled row
			// may now show a different item.
			row.setOnClickListener(new SelectClickListener(this, position));
		} else {
			row.setOnClickListener(null);
			// Clearing the listener does not undo the clickable flag that setting a listener turns
			// on, so it is reset here to let the list handle the row click again.
			row.setClickable(false);
		}
	}

	private void setAllChecked(boolean checked) {
		for (T item : items) {
			item.checked = checked;
		}
	}

	/**
	 * Holds the adapter and position of one bind, so a click toggles the item the row showed at
	 * that time.
	 */
	static final class SelectClickListener implements View.OnClickListener {
		private final BaseListAdapter<?> adapter;
		private final int position;

		SelectClickListener(BaseListAdapter<?> adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			adapter.toggleSelected(position);
		}
	}
}
