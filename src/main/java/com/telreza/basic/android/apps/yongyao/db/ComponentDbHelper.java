/*
 * Gives one shared query helper over data set 6 that reuses every DrugDbHelper query. Each
 * getInstance call re-checks for the full-text table before it returns the instance.
 */
package com.telreza.basic.android.apps.yongyao.db;

/**
 * 中成药数据集（6）的查询，与西药同一结构
 */
public class ComponentDbHelper extends DrugDbHelper {

	private static ComponentDbHelper instance;

	private ComponentDbHelper() {
		super(DataSets.CHINESE);
	}

	public static synchronized ComponentDbHelper getInstance() {
		if (instance == null) {
			instance = new ComponentDbHelper();
		}
		instance.refresh();
		return instance;
	}
}
