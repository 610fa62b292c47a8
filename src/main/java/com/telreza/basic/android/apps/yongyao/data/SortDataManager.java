/*
 * Runs the queries on the incompatibility data set through DataSets, sharing one instance. It
 * returns the category cursor, one drug's names, the drug's entries grouped by kind, and drug
 * lists for a category or a keyword.
 */
package com.telreza.basic.android.apps.yongyao.data;

import android.database.Cursor;

import com.telreza.basic.android.apps.yingyong.bean.SearchResultItem;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;
import com.telreza.basic.android.apps.yongyao.bean.MedicineDetail;
import com.telreza.basic.android.apps.yongyao.db.DataSets;

import java.util.ArrayList;
import java.util.List;

/**
 * 配伍禁忌数据集（10）的查询，表结构见 DataSets.PEIWU_SCHEMA
 */
public class SortDataManager {

	private static final SortDataManager INSTANCE = new SortDataManager();

	public static SortDataManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Every query here goes to the DataSets.PEIWU data set.
	 */
	private Cursor query(String sql, String... args) {
		return DataSets.query(DataSets.PEIWU, sql, args);
	}

	/** 药物分类（_id、Title） */
	public Cursor getSortCursor() {
		return query("SELECT _id, Title FROM sort ORDER BY rowid");
	}

	/** 药物 id，没有时为 null */
	public MedicineDetail queryMedicine(String id) {
		// At most the first matching row is read, and the cursor is closed before returning,
		// whether or not a row was found.
		Cursor c = query("SELECT _id, Title, EnTitle, OtherTitle FROM medicine WHERE _id = ?", id);
		MedicineDetail medicine = null;
		if (c.moveToFirst()) {
			medicine = new MedicineDetail();
			medicine.id = c.getString(0);
			medicine.name = c.getString(1);
			medicine.enName = c.getString(2);
			medicine.otherName = c.getString(3);
		}
		c.close();
		return medicine;
	}

	/** 药物 id 的条目，按 kind（0 到 5）分成六组 */
	public List<List<FavoriteItem>> queryEntries(String id) {
		List<List<FavoriteItem>> groups = new ArrayList<List<FavoriteItem>>();
		// Six empty groups are created up front, so groups with no rows still appear and each kind
		// value indexes its group directly.
		for (int i = 0; i < 6; i++) {
			groups.add(new ArrayList<FavoriteItem>());
		}
		Cursor c = query("SELECT kind, title, content FROM peiwu WHERE medicine_id = ? ORDER BY rowid", id);
		while (c.moveToNext()) {
			FavoriteItem item = new FavoriteItem();
			item.title = c.getString(1);
			item.content = c.getString(2);
			// A kind outside 0 to 5 makes get throw IndexOutOfBoundsException; within a group,
			// rows keep rowid order.
			groups.get(c.getInt(0)).add(item);
		}
		c.close();
		return groups;
	}

	/** 分类 sortId 下的药物，或（sortId 为空时）名称、拼音首字母含 keyword 的药物，按首字母排 */
	public List<SearchResultItem> queryMedicines(String sortId, String keyword) {
		// A non-null sortId takes priority and the keyword is ignored; otherwise the keyword is
		// wrapped in % on both sides. For example, "am" matches any title or letter containing
		// "am".
		Cursor c = sortId != null
				? query("SELECT _id, Title, letter FROM medicine WHERE sort_id = ? ORDER BY letter", sortId)
				: query("SELECT _id, Title, letter FROM medicine WHERE Title LIKE ? OR letter LIKE ? ORDER BY letter",
						"%" + keyword + "%", "%" + keyword + "%");
		return DataSets.indexItems(c);
	}
}
