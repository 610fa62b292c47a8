/*
 * Store list whose listUrl ignores page and adds nothing to params, fetching the whole list.
 */
package com.telreza.basic.android.apps.download.activity;

import com.jky.struct2.http.core.HttpParams;

/**
 * 离线数据（药品、手册等）的列表，一次取全
 */
public class DataSetListFragment extends StoreListFragment {

	@Override
	protected String listUrl(HttpParams params, int page) {
		return "http://app.example/zlzs/v6/applica/datalist";
	}
}
