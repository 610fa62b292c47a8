/*
 * Lists the stored favourites of one category, chosen by the type extra, on top of the list,
 * deletion and favoriteManager support inherited from FavoriteBaseListActivity. loadFavorites and
 * deleteFavorites pass the type to the manager as a string. openDetail starts the matching detail
 * screen for a tapped row, using that row's id and title.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;

import com.telreza.basic.android.apps.account.activity.FavoriteBaseListActivity;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteListItem;
import com.telreza.basic.android.apps.yongyao.db.DrugDbHelper;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;

import java.util.List;

public class MedicateFavoriteListActivity extends FavoriteBaseListActivity<FavoriteListItem> {
	private int type;

	@Override
	public final void readIntent() {
		super.readIntent();

		// A missing extra gives -1, which matches no case in openDetail, so taps open nothing, and
		// loading and deleting use the key "-1".
		type = getIntent().getIntExtra("type", -1);
	}

	@Override
	protected final void deleteFavorites(boolean deleteAll) {
		// Removing all takes one call per type; otherwise each checked row is removed separately
		// by its id.
		if (deleteAll) {
			favoriteManager.removeAllFavorites(String.valueOf(type));
		} else {
			for (FavoriteListItem item : favoriteList) {
				if (item.checked) {
					favoriteManager.removeFavorite(item.id, String.valueOf(type));
				}
			}
		}
	}

	@Override
	public final void initViews() {

		super.initViews();
	}

	@Override
	protected final void openDetail(int position) {

		switch (type) {
		case 1:// 跳转到西药详情
			// Only western drugs look up a table name, by favourite id, for the company page;
			// Chinese drug details are opened without one.
			String tableName = DrugDbHelper.getInstance().getTableName(favoriteList.get(position).id);
			Intent intent = new Intent(this, MedicateDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", favoriteList.get(position).title);
			intent.putExtra("medicine_id", favoriteList.get(position).id);
			intent.putExtra("table_name",tableName); // 传给公司详情页
			startActivity(intent);
			ActivityUtils.playOpenAnimation(this);
			break;
		case 2:// 跳转到中药详情
			intent = new Intent(this, MedicateDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", favoriteList.get(position).title);
			intent.putExtra("medicine_id", favoriteList.get(position).id);
			startActivity(intent);
			ActivityUtils.playOpenAnimation(this);
			break;
		case 3:// 跳转到用药指南详情页面
			intent = new Intent(this, MedicateGuideDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", favoriteList.get(position).title);
			// Guide details receive the id under "gid", not "medicine_id".
			intent.putExtra("gid", favoriteList.get(position).id);
			startActivity(intent);
			ActivityUtils.playOpenAnimation(this);
			break;
		case 4:// 跳转到配伍详情页面
			// Peiwu details receive the id and title but no type extra.
			intent = new Intent(this, PeiwuDetailActivity.class);
			intent.putExtra("medicine_id", favoriteList.get(position).id);
			intent.putExtra("title", favoriteList.get(position).title);
			startActivity(intent);
			ActivityUtils.playOpenAnimation(this);
			break;
		}
	}

	@Override
	protected final List<FavoriteListItem> loadFavorites() {
		// A null uid (not logged in) reads the favourites stored under "", as the detail screens
		// store them.
		return favoriteManager.getFavorites(String.valueOf(type), UserSession.getUid(this));
	}

}
