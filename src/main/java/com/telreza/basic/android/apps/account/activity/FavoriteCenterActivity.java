/*
 * Lists favorited content entries and opens each one in the screen that suits its data set.
 * loadFavorites wraps each ContentRequest from FavoriteManager in an Item, deleteFavorites removes
 * entries by fid, aid and dbName, and openDetail reads the type number out of dbName with dbType
 * to pick the activity and its extras.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.activity.ChinaDiagnosisActivity;
import com.telreza.basic.android.apps.yingyong.activity.ClinicalContentActivity;
import com.telreza.basic.android.apps.yingyong.activity.ContentDetailActivity;
import com.telreza.basic.android.apps.yingyong.bean.ContentRequest;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteListItem;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用收藏中心：收藏的手册条目，点一条按它的数据集（zlzs_applica_&lt;type&gt;.db）打开内容页
 */
public class FavoriteCenterActivity extends FavoriteBaseListActivity<FavoriteCenterActivity.Item> {

	/** 一条收藏及其键 */
	public static final class Item extends FavoriteListItem {
		/**
		 * The stored key that deleting and opening use.
		 */
		ContentRequest request;
	}

	@Override
	public final void readIntent() {
		// Sets the default title only when none is set yet.
		if (titleStringId == 0) {
			titleStringId = R.string.yingyong_favorite_center;
		}
	}

	@Override
	protected final List<Item> loadFavorites() {
		List<Item> list = new ArrayList<Item>();
		// One Item per stored request, titled with the request's title.
		for (ContentRequest request : favoriteManager.getContentFavorites()) {
			Item item = new Item();
			item.request = request;
			item.title = request.title;
			list.add(item);
		}
		return list;
	}

	@Override
	protected final void deleteFavorites(boolean deleteAll) {
		// Removes from storage every entry when deleteAll is set, otherwise only the checked ones.
		for (Item item : favoriteList) {
			if (deleteAll || item.checked) {
				favoriteManager.removeFavorite(item.request.fid, item.request.aid, item.request.dbName);
			}
		}
	}

	@Override
	protected final void openDetail(int position) {
		ContentRequest request = favoriteList.get(position).request;
		// Example: "zlzs_applica_4.db" gives type 4 and opens ClinicalContentActivity.
		int type = dbType(request.dbName);
		Intent intent;
		switch (type) {
		// Types 4 and 12 open by fid, 11 and 1 to 3 open by aid as a string, and any other type,
		// including -1 from a bad name, shows an error toast and opens nothing.
		case 4:
		case 12:
			intent = new Intent(this, ClinicalContentActivity.class);
			intent.putExtra("fid", request.fid);
			break;
		case 11:
			intent = new Intent(this, ChinaDiagnosisActivity.class);
			intent.putExtra("aid", String.valueOf(request.aid));
			break;
		case 1:
		case 2:
		case 3:
			intent = new Intent(this, ContentDetailActivity.class);
			intent.putExtra("aid", String.valueOf(request.aid));
			break;
		default:
			showToast(R.string.yingyong_db_open_error);
			return;
		}
		// Every opened page gets the type, the database name, a path from AppUtils.getDbPath and
		// the title.
		intent.putExtra("dbType", type);
		intent.putExtra("dbName", request.dbName);
		intent.putExtra("dbPath", AppUtils.getDbPath(type, -1L));
		intent.putExtra("title", request.title);
		startActivity(intent);
		ActivityUtils.applyTransition(this);
	}

	/** zlzs_applica_&lt;type&gt;.db 的 type，不是手册时为 -1 */
	static int dbType(String dbName) {
		try {
			// Takes the text between the 13-character prefix and the ".db" ending, e.g.
			// "zlzs_applica_12.db" gives substring(13, 15), which is "12", so 12.
			return Integer.parseInt(dbName.substring("zlzs_applica_".length(), dbName.length() - ".db".length()));
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
