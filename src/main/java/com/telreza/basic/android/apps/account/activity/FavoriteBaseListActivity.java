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
 * 收藏列表：从 FavoriteManager 读出收藏显示标题，可多选删除，点一条打开它
 */
public abstract class FavoriteBaseListActivity<T extends FavoriteListItem> extends BaseDeleteListActivity<T> {

	protected FavoriteManager favoriteManager;
	/** 列表的数据 */
	protected List<T> favoriteList;

	@Override
	public void readIntent() {
		favoriteManager = FavoriteManager.getInstance(this);
	}

	@Override
	public void onInitView() {
		super.onInitView();
		favoriteList = items;
	}

	/** 在后台线程上读出收藏 */
	protected abstract List<T> loadFavorites();

	/** 在后台线程上删除收藏：deleteAll 时删除全部，否则删除选中的 */
	protected abstract void deleteFavorites(boolean deleteAll);

	protected abstract void openDetail(int position);

	@Override
	protected final List<T> fetchItems() {
		return loadFavorites();
	}

	@Override
	protected final void setEditable(boolean deleteAll) {
		deleteFavorites(deleteAll);
	}

	@Override
	protected final void onItemSelected(int position) {
		openDetail(position);
	}

	@Override
	protected final BaseListAdapter createAdapter(List<T> list) {
		return new FavoriteListAdapter<T>(this, list);
	}

	static final class FavoriteListAdapter<T extends FavoriteListItem> extends BaseListAdapter<T> {

		FavoriteListAdapter(Context context, List<T> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_favorite_list_item, parent, false);
			}
			bindSelection(convertView, (CheckBox) convertView.findViewById(R.id.adapter_favorite_list_item_cb), position);
			((TextView) convertView.findViewById(R.id.adapter_favorite_list_item_tv_title)).setText(getItem(position).title);
			return convertView;
		}
	}
}
