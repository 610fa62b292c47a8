/*
 * Base for paged store lists. onCreateView builds the adapter and HTTP client and loads page 1,
 * onScroll requests the next page near the bottom, and ListCallback appends each page and records
 * total and page. A click on an item's button posts a download request; DownloadCallback marks the
 * item bought, updates its row and hands the record to AppConfig. The loading flag keeps one list
 * request in flight, and page stays 0 until the first page succeeds, which blocks paging before
 * then.
 */
package com.telreza.basic.android.apps.download.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.http.core.RequestCallback;
import com.jky.struct2.http.entity.ResponseInfo;
import com.jky.struct2.util.ClientInfo;
import com.jky.struct2.util.DeviceUtils;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.download.adapter.DownloadItemAdapter;
import com.telreza.basic.android.apps.download.bean.DownloadDocument;
import com.telreza.basic.android.apps.download.parser.DownloadParser;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可下载项的列表页：分页加载，滑到底加载下一页；点“下载”向服务器取下载地址（收费的花爱医豆，余额不足时被拒），
 * 交给下载管理 AppConfig
 */
public abstract class StoreListFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {
	static final String DOWNLOAD_URL = "http://app.example/zlzs/v6/applica/download";
	static final int PAGE_SIZE = 20;
	final List<DownloadDocument> items = new ArrayList<DownloadDocument>();
	DownloadItemAdapter adapter;
	TextView emptyText;
	HttpRequest httpRequest;
	/**
	 * Last page loaded successfully; 0 until page 1 arrives.
	 */
	int page = 0;
	/**
	 * Item count reported by the server, compared with items.size() to stop paging.
	 */
	int total = 0;
	/**
	 * Set before each list request and cleared by either callback; no new page starts while it is
	 * true.
	 */
	boolean loading = false;

	/** 第 page 页（从1起）的地址，参数放进 params */
	protected abstract String listUrl(HttpParams params, int page);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.fragment_download_lv);
		emptyText = (TextView) view.findViewById(R.id.fragment_download_tv_empty);
		emptyText.setText(R.string.download_loading);
		listView.setEmptyView(emptyText);
		adapter = new DownloadItemAdapter(getActivity(), items, this);
		// Rows show the progress of downloads already known to AppConfig before the list loads.
		for (DocumentRecord record : AppConfig.getInstance().getDownloadList()) {
			adapter.update(record);
		}
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		httpRequest = new HttpRequest(getActivity().getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				AppUtils.getVersionCode(getActivity().getPackageName(), getActivity()) + "",
				ClientInfo.get(getActivity().getApplicationContext()), DeviceUtils.getDeviceInfo(getActivity().getApplicationContext()));
		loadPage(1);
		return view;
	}

	final void loadPage(int page) {
		loading = true;
		HttpParams params = new HttpParams();
		params.put("uid", UserSession.getUid(getActivity()));
		// Subclasses add their own parameters to params and choose the address for this page.
		String url = listUrl(params, page);
		// The page number travels as the request code and comes back in the callback, telling
		// ListCallback whether to clear items.
		httpRequest.get(url, params, new ListCallback(this), page);
	}

	/** 一条下载的进度变了 */
	public final void onItemUpdated(DocumentRecord record) {
		if (adapter != null) {
			adapter.update(record);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads the next page when the last row is visible, at least one page has loaded and fewer
		// than total items are held. With page 1 and 20 of 45 items at the bottom it requests page
		// 2, while 45 of 45 does nothing.
		if (!loading && page > 0 && items.size() < total && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadPage(page + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 点了一项的下载按钮 */
	@Override
	public void onClick(View v) {
		String uid = UserSession.getUid(getActivity());
		// Downloading requires a logged-in user; an empty uid stops here with a message.
		if (TextUtils.isEmpty(uid)) {
			toast(getString(R.string.download_need_login));
			return;
		}
		// The button's tag must hold the item's Integer position in items.
		DownloadDocument item = items.get((Integer) v.getTag());
		HttpParams params = new HttpParams();
		params.put("uid", uid);
		params.put("type", String.valueOf(item.type));
		params.put("id", String.valueOf(item.id));
		httpRequest.post(DOWNLOAD_URL, params, new DownloadCallback(this, item), 0);
	}

	final void toast(String message) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/** 列表一页的返回 */
	static final class ListCallback implements RequestCallback<ResponseInfo> {
		private final StoreListFragment fragment;

		ListCallback(StoreListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(ResponseInfo response, int page) {
			// Cleared first, so a failed or rejected page still lets a later scroll retry.
			fragment.loading = false;
			try {
				RequestError status = ResponseParser.parse(response.result);
				// A non-200 status shows the server's message in the empty view and leaves items,
				// page and total untouched.
				if (status.code != 200) {
					fragment.emptyText.setText(status.message);
					return;
				}
				// Page 1 replaces the list, and later pages append.
				if (page == 1) {
					fragment.items.clear();
				}
				fragment.items.addAll(DownloadParser.parseList(status.data));
				fragment.total = DownloadParser.parseTotal(status.data);
				// page advances only after the items are added, so a page that fails is requested
				// again on the next scroll.
				fragment.page = page;
				fragment.emptyText.setText(R.string.download_no_data);
				fragment.adapter.notifyDataSetChanged();
			} catch (Exception e) {
				// Any parse or runtime error shows the maintenance text instead of crashing.
				fragment.emptyText.setText(R.string.data_maintaining);
			}
		}

		@Override
		public void onFailure(int errorStatus, String message, int page) {
			fragment.loading = false;
			fragment.emptyText.setText(R.string.download_load_failed);
		}
	}

	/** 取下载地址的返回：成功则加入下载 */
	static final class DownloadCallback implements RequestCallback<ResponseInfo> {
		private final StoreListFragment fragment;
		private final DownloadDocument item;

		DownloadCallback(StoreListFragment fragment, DownloadDocument item) {
			this.fragment = fragment;
			this.item = item;
		}

		@Override
		public void onSuccess(ResponseInfo response, int requestCode) {
			try {
				RequestError status = ResponseParser.parse(response.result);
				if (status.code != 200) {
					fragment.toast(status.message);
					return;
				}
				// bought is set before the url is read, so it stays true even if reading the url
				// then fails.
				item.bought = true;
				// The response data must hold a url, which toRecord ties to this item.
				DocumentRecord record = item.toRecord(new org.json.JSONObject(status.data).getString("url"));
				fragment.adapter.update(record);
				// Adding the record to AppConfig hands the download to the download manager.
				AppConfig.getInstance().addDownload(record);
			} catch (Exception e) {
				// isAdded guards getString, which needs the fragment to be attached to an
				// activity.
				if (fragment.isAdded()) {
					fragment.toast(fragment.getString(R.string.data_maintaining));
				}
			}
		}

		@Override
		public void onFailure(int errorStatus, String message, int requestCode) {
			if (fragment.isAdded()) {
				fragment.toast(fragment.getString(R.string.download_load_failed));
			}
		}
	}
}
