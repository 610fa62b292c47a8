/*
 * Adapts BaseDeleteListActivity to favorites. The base class's fetch, adapter, delete and
 * item-click hooks are mapped to loadFavorites, FavoriteListAdapter, deleteFavorites and
 * openDetail, which a subclass fills in for one kind of favorite. readIntent and initViews are
 * empty hooks run during onInitView and onLoadData.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.BaseDeleteListActivity;
import com.telreza.basic.android.adapter.BaseListAdapter;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteListItem;

import java.util.List;

/**
 * 收藏列表：读取、打开和删除由子类按收藏的种类实现，编辑和多选删除由 BaseDeleteListActivity 完成
 */
public abstract class FavoriteBaseListActivity<T extends FavoriteListItem> extends BaseDeleteListActivity<T> {
	/** 列表的数据，与 items 是同一个列表 */
	protected List<T> favoriteList;
	/**
	 * Set in onInitView, so it is ready before readIntent and before any load.
	 */
	protected FavoriteManager favoriteManager;

	/** 读取打开本页的参数 */
	public void readIntent() {
	}

	/** 列表建好之后 */
	public void initViews() {
	}

	/** 在后台线程读取收藏 */
	protected abstract List<T> loadFavorites();

	/** 在后台线程删除收藏：deleteAll 时全部，否则选中的 */
	protected abstract void deleteFavorites(boolean deleteAll);

	protected abstract void openDetail(int position);

	@Override
	public void onInitView() {
		super.onInitView();
		// Aliased only after super.onInitView, which must have set items by then.
		favoriteList = items;
		favoriteManager = FavoriteManager.getInstance(this);
		// Runs after favoriteManager is set, so an override may use it.
		readIntent();
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		// Runs after the base class's own load step.
		initViews();
	}

	@Override
	protected BaseListAdapter createAdapter(List<T> items) {
		return new FavoriteListAdapter<T>(this, items);
	}

	@Override
	protected List<T> fetchItems() {
		return loadFavorites();
	}

	@Override
	protected void setEditable(boolean editable) {
		// Hands the flag on as deleteAll: true removes every favorite, false only the checked
		// ones.
		deleteFavorites(editable);
	}

	@Override
	protected void onItemSelected(int position) {
		// position indexes favoriteList, the same list the adapter shows.
		openDetail(position);
	}

	/** 收藏的标题，编辑时带选择框 */
	static final class FavoriteListAdapter<T extends FavoriteListItem> extends BaseListAdapter<T> {
		FavoriteListAdapter(Context context, List<T> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated only when no row is offered for reuse; title and selection are set on every
			// call.
			View row = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.adapter_favorite_list_item, parent, false);
			((TextView) row.findViewById(R.id.adapter_favorite_list_item_tv_title)).setText(getItem(position).title);
			bindSelection(row, (CheckBox) row.findViewById(R.id.adapter_favorite_list_item_cb), position);
			return row;
		}
	}
}
