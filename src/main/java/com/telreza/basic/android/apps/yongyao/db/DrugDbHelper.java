/*
 * Runs the drug-manual queries for one offline data set, by default type 5, through
 * DataSets.query, so each call reopens the file if it has changed. refresh sets hasFts from
 * sqlite_master, and getTableName consults that flag, so refresh must have run first. Methods that
 * build beans or lists close their own cursors; methods that return a Cursor leave closing it to
 * the caller.
 */
package com.telreza.basic.android.apps.yongyao.db;

import android.database.Cursor;

import com.telreza.basic.android.apps.yingyong.bean.SearchResultItem;
import com.telreza.basic.android.apps.yongyao.bean.DrugInfoBean;
import com.telreza.basic.android.apps.yongyao.bean.DrugItem;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 西药数据集（5）的查询，表结构见 DataSets.DRUG_SCHEMA；有 medicine_fts 表时（hasFts）药名搜索用全文索引
 */
public class DrugDbHelper {

	/**
	 * Shared instance for type 5 only; a subclass keeps its own instance field.
	 */
	private static DrugDbHelper instance;

	/**
	 * Data set type passed to DataSets on every query; fixed for the life of the instance.
	 */
	private final int type;
	/** 数据集带药名的全文索引 */
	public boolean hasFts;

	protected DrugDbHelper(int type) {
		this.type = type;
	}

	public static synchronized DrugDbHelper getInstance() {
		if (instance == null) {
			instance = new DrugDbHelper(DataSets.WESTERN);
		}
		// refresh runs on every call, not only on creation, so hasFts follows a data set that was
		// downloaded or replaced in the meantime.
		return instance.refresh();
	}

	protected final DrugDbHelper refresh() {
		// Looks for any schema object named medicine_fts; a missing data set yields the empty
		// cursor from DataSets.query, so hasFts becomes false.
		Cursor cursor = query("SELECT 1 FROM sqlite_master WHERE name = ?", "medicine_fts");
		hasFts = cursor.moveToFirst();
		cursor.close();
		return this;
	}

	protected final Cursor query(String sql, String... args) {
		return DataSets.query(type, sql, args);
	}

	private static String get(Cursor cursor, String column) {
		// Looks columns up by name, so it works with SELECT * whatever the column order; the name
		// must be a column of the row.
		return cursor.getString(cursor.getColumnIndex(column));
	}

	/** 药品 id 的说明书，没有时为 null */
	public DrugInfoBean queryDrug(String id) {
		Cursor c = query("SELECT * FROM medicine WHERE id = ?", id);
		DrugInfoBean drug = null;
		// Only the first matching row is read; with no row the result stays null.
		if (c.moveToFirst()) {
			drug = new DrugInfoBean();
			drug.id = get(c, "id");
			drug.itemname = get(c, "itemname");
			drug.truename = get(c, "truename");
			drug.english = get(c, "english");
			drug.company = get(c, "company");
			drug.company_id = get(c, "company_id");
			drug.component = get(c, "component");
			drug.composition = get(c, "composition");
			drug.character = get(c, "character");
			drug.attending = get(c, "attending");
			drug.standard = get(c, "standard");
			drug.usage = get(c, "usage");
			drug.notes = get(c, "notes");
			drug.effect = get(c, "effect");
			drug.taboo = get(c, "taboo");
			drug.interactions = get(c, "interactions");
			drug.usage_women = get(c, "usage_women");
			drug.usage_children = get(c, "usage_children");
			drug.usage_agedness = get(c, "usage_agedness");
			drug.overdose = get(c, "overdose");
			drug.toxicology = get(c, "toxicology");
			drug.pharmacokinetics = get(c, "pharmacokinetics");
			drug.store = get(c, "store");
			drug.pack = get(c, "pack");
			drug.validity = get(c, "validity");
		}
		c.close();
		return drug;
	}

	/** 企业 id 的信息（company 表的一行） */
	public Cursor queryCompany(String companyId) {
		return query("SELECT * FROM company WHERE id = ?", companyId);
	}

	/** 企业 companyId 的药品 */
	public List<DrugItem> queryByCompany(String companyId) {
		List<DrugItem> list = new ArrayList<DrugItem>();
		// The two selected columns are read by position: 0 is id and 1 is itemname.
		Cursor c = query("SELECT id, itemname FROM medicine WHERE company_id = ? ORDER BY letter", companyId);
		while (c.moveToNext()) {
			DrugItem item = new DrugItem();
			item.id = c.getString(0);
			item.itemname = c.getString(1);
			list.add(item);
		}
		c.close();
		return list;
	}

	/** 药品 id 所在的表 */
	public String getTableName(String id) {
		// Stays medicine when there is no full-text table or the id is not listed in it.
		String table = "medicine";
		if (hasFts) {
			Cursor c = query("SELECT tableName FROM medicine_fts WHERE id = ?", id);
			if (c.moveToFirst()) {
				table = c.getString(0);
			}
			c.close();
		}
		return table;
	}

	/** 一种分类方式的分类（_id、name） */
	public Cursor querySorts(int sortType) {
		// sort_type is bound as text; ordering by rowid keeps the order in which rows were stored
		// in the file.
		return query("SELECT _id, name FROM sort WHERE sort_type = ? ORDER BY rowid", String.valueOf(sortType));
	}

	/** 分类 sortId 下的药品，或（sortId 为空时）名称、拼音首字母含 keyword 的药品，按首字母排 */
	public List<SearchResultItem> queryIndex(String sortId, String keyword) {
		// A non-null sortId takes precedence and keyword is ignored. Otherwise keyword is wrapped
		// in % on both sides, so "am" becomes "%am%" and matches anywhere in the name or the
		// initials.
		Cursor c = sortId != null
				? query("SELECT id, itemname, letter FROM medicine WHERE sort_id = ? ORDER BY letter", sortId)
				: query("SELECT id, itemname, letter FROM medicine WHERE itemname LIKE ? OR letter LIKE ? ORDER BY letter",
						"%" + keyword + "%", "%" + keyword + "%");
		return DataSets.indexItems(c);
	}

	/** 全文索引里的药品（_id、itemname、tableName）：分类 sortId 下的，或（sortId 为空时）药名、首字母以 keyword 开头的 */
	public Cursor searchFts(String sortId, String keyword) {
		if (sortId != null) {
			// The full-text table has no sort column, so the sort filter goes through
			// medicine.sort_id; id is renamed to _id in the result.
			return query("SELECT id AS _id, itemname, tableName FROM medicine_fts"
					+ " WHERE id IN (SELECT id FROM medicine WHERE sort_id = ?) ORDER BY letter", sortId);
		}
		// Double quotes are stripped and the keyword becomes a quoted prefix term, so ab"c becomes
		// "abc*". Because MATCH is applied to the table name, FTS4 matches tokens that start with
		// it in any indexed column.
		return query("SELECT id AS _id, itemname, tableName FROM medicine_fts WHERE medicine_fts MATCH ? ORDER BY letter",
				"\"" + keyword.replace("\"", "") + "*\"");
	}

	/** 成分 component 与其他成分的相互作用：title 是另一成分，content 是作用 */
	public List<FavoriteItem> queryInteractions(String component) {
		List<FavoriteItem> list = new ArrayList<FavoriteItem>();
		// Each row's other value goes into title and its content into content; rowid keeps the
		// file's order.
		Cursor c = query("SELECT other, content FROM interact WHERE component = ? ORDER BY rowid", component);
		while (c.moveToNext()) {
			FavoriteItem item = new FavoriteItem();
			item.title = c.getString(0);
			item.content = c.getString(1);
			list.add(item);
		}
		c.close();
		return list;
	}
}
