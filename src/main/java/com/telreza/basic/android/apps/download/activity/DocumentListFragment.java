/*
 * Supplies the document store's list address for keyword search or category browsing, chosen by
 * the host activity's from type.
 */
package com.telreza.basic.android.apps.download.activity;

import com.jky.struct2.http.core.HttpParams;

/**
 * 文献商城的列表：按关键词搜索（from 1）或按分类（from 2），分页
 */
public class DocumentListFragment extends StoreListFragment {

	@Override
	protected String listUrl(HttpParams params, int page) {
		// The cast requires the fragment to sit inside DocumentDownloadActivity.
		DocumentDownloadActivity activity = (DocumentDownloadActivity) getActivity();
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(PAGE_SIZE));
		// Any from type other than 1 browses by fid.
		if (activity.getFromType() == 1) {
			params.put("kw", activity.getKeywords());
			return "http://app.example/zlzs/v6/applica/docsearch";
		}
		params.put("fid", activity.getFid());
		return "http://app.example/zlzs/v6/applica/doclist";
	}
}
