/*
 * Runs the guide queries against data set 7 through DataSets, so a changed file is reopened and a
 * missing one gives empty results. One instance is created up front and shared. close drops the
 * cached connection, and the next query opens it again.
 */
package com.telreza.basic.android.apps.yongyao.db;

import android.database.Cursor;

import com.telreza.basic.android.apps.yingyong.bean.SearchResultItem;
import com.telreza.basic.android.apps.yongyao.bean.GuideDetail;

import java.util.List;

/**
 * 用药指南数据集（7）的查询，表结构见 DataSets.GUIDE_SCHEMA
 */
public class MedicineDataManager {

	private static final MedicineDataManager INSTANCE = new MedicineDataManager();

	public static MedicineDataManager getInstance() {
		return INSTANCE;
	}

	private Cursor query(String sql, String... args) {
		return DataSets.query(DataSets.GUIDES, sql, args);
	}

	public void close() {
		// Closes only data set 7; a later query reopens it.
		DataSets.close(DataSets.GUIDES);
	}

	/** 指南的分类（_id、name） */
	public Cursor queryCategories() {
		return query("SELECT _id, name FROM category ORDER BY rowid");
	}

	/** 指南 id，没有时为 null */
	public GuideDetail queryGuide(String id) {
		// Columns are read by position, so the select order title, authors, publish_date, content
		// must be kept.
		Cursor c = query("SELECT title, authors, publish_date, content FROM guide WHERE id = ?", id);
		GuideDetail guide = null;
		if (c.moveToFirst()) {
			guide = new GuideDetail();
			guide.title = c.getString(0);
			guide.authors = c.getString(1);
			guide.publishDate = c.getString(2);
			guide.content = c.getString(3);
		}
		c.close();
		return guide;
	}

	/** 分类 categoryId 下的指南，或（categoryId 为空时）标题、拼音首字母含 keyword 的指南，按首字母排 */
	public List<SearchResultItem> queryGuides(String categoryId, String keyword) {
		// Four columns are selected so that indexItems also fills content; a non-null categoryId
		// takes precedence over keyword, which is otherwise wrapped in % on both sides.
		Cursor c = categoryId != null
				? query("SELECT id, title, letter, content FROM guide WHERE category_id = ? ORDER BY letter", categoryId)
				: query("SELECT id, title, letter, content FROM guide WHERE title LIKE ? OR letter LIKE ? ORDER BY letter",
						"%" + keyword + "%", "%" + keyword + "%");
		return DataSets.indexItems(c);
	}
}
