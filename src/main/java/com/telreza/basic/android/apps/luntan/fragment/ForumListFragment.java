/*
 * Paged list fragment for the forum: a pull-down or loadData requests page 1, and scrolling to the
 * last row requests the page after the last one applied. Each request carries page and limit plus
 * the subclass's own params. Its page number comes back in the callback, where page 1 replaces the
 * items and later pages are appended. The loading flag allows one request at a time; a page-1
 * request that arrives meanwhile is remembered in pendingReload and sent when the current one
 * returns, whose result is then thrown away. onCreateView must run first, since until then
 * httpRequest is null and load does nothing.
 */
package com.telreza.basic.android.apps.luntan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.ThreadBean;
import com.telreza.basic.android.apps.luntan.activity.LuntanDetailActivity;
import com.telreza.basic.android.apps.luntan.bean.ThreadItemBean;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.http.core.RequestCallback;
import com.jky.struct2.http.entity.ResponseInfo;
import com.jky.struct2.util.ClientInfo;
import com.jky.struct2.util.DeviceUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛里分页加载的列表：下拉刷新第1页，滚到底部加载下一页
 */
public abstract class ForumListFragment<T> extends Fragment implements RequestCallback<ResponseInfo>,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnPullDownListener {
	/**
	 * Sent as limit; a page with fewer rows than this is taken as the last one.
	 */
	protected static final int PAGE_SIZE = 20;
	protected final List<T> items = new ArrayList<T>();
	protected BaseAdapter adapter;
	protected ListView listView;
	private PullToRefreshListView refreshListView;
	private HttpRequest httpRequest;
	/**
	 * The last page applied to items; it stays 0 until a first page succeeds, which keeps onScroll
	 * from asking for more.
	 */
	private int page = 0;
	private boolean loading = false;
	private boolean noMore = false;
	/** 加载中要求从第1页重新加载（如换了关键词）：本次返回后再加载，它的结果不用 */
	private boolean pendingReload = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_luntan_list_layout, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_luntan_list_listview);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getContentView();
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		// Built only here, so loads asked for before the view exists are dropped by load's null
		// check.
		httpRequest = new HttpRequest(getActivity().getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				AppUtils.getVersionCode(getActivity().getPackageName(), getActivity()) + "",
				ClientInfo.get(getActivity()), DeviceUtils.getDeviceInfo(getActivity()));
		return view;
	}

	/** 从第1页重新加载 */
	public final void loadData() {
		load(1);
	}

	private void load(int target) {
		if (loading || httpRequest == null) {
			// Only a page-1 request made while another is in flight is remembered. A next-page
			// request made then is dropped, and onScroll asks again on a later scroll event.
			pendingReload |= loading && target == 1;
			return;
		}
		loading = true;
		HttpParams params = new HttpParams();
		params.put("page", String.valueOf(target));
		params.put("limit", String.valueOf(PAGE_SIZE));
		putParams(params);
		// The target page is passed as the request tag and comes back as requestPage, so each
		// reply is applied to the page it asked for.
		httpRequest.get(url(), params, this, target);
	}

	@Override
	public void onSuccess(ResponseInfo response, int requestPage) {
		// Cleared before the activity check, so a reply that arrives after detaching still frees
		// the fragment for later loads.
		loading = false;
		refreshListView.onRefreshComplete();
		if (getActivity() == null) {
			return;
		}
		// The reply answers an older query, so its data is discarded and page 1 is fetched again.
		if (pendingReload) {
			pendingReload = false;
			loadData();
			return;
		}
		try {
			RequestError result = ResponseParser.parse(response.result);
			if (result.code != 200) {
				showToast(result.message);
				return;
			}
			List<T> loaded = parse(result.data);
			if (requestPage == 1) {
				items.clear();
			}
			items.addAll(loaded);
			page = requestPage;
			// A full page of 20 leaves more to load; a page of 7, or an empty one, marks the end
			// so onScroll stops asking.
			noMore = loaded.size() < PAGE_SIZE;
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(getString(R.string.data_maintaining));
		}
	}

	@Override
	public void onFailure(int errorStatus, String message, int requestPage) {
		loading = false;
		refreshListView.onRefreshComplete();
		if (pendingReload && getActivity() != null) {
			pendingReload = false;
			loadData();
		} else if (getActivity() != null) {
			// Status 2 picks the no-connection message; every other status gets the bad-connection
			// one.
			showToast(getString(errorStatus == 2 ? R.string.net_no_connect : R.string.net_connect_bad));
		}
	}

	private void showToast(String message) {
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPullDown() {
		load(1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 20 rows and rows 15 to 19 visible, 15 + 5 >= 20 triggers page + 1; scroll events
		// that repeat during the load are absorbed by load's guard.
		if (!noMore && page > 0 && !items.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
			load(page + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 点击帖子打开它；回复打开所回复的帖子（同个人主页的列表） */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows of any other type give no tid, and the click then does nothing.
		String tid = item instanceof ThreadItemBean ? ((ThreadItemBean) item).tid : null;
		if (item instanceof ThreadBean) {
			// A reply row opens the thread it replies to, and falls back to its own tid when
			// replyTid is null.
			tid = ((ThreadBean) item).replyTid != null ? ((ThreadBean) item).replyTid : ((ThreadBean) item).tid;
		}
		if (tid != null) {
			startActivity(new Intent(getActivity(), LuntanDetailActivity.class).putExtra("tid", tid));
			ActivityUtils.applyTransition(getActivity());
		}
	}

	/**
	 * Subclasses supply the row adapter, the request URL and the extra params; all of them are
	 * used only after onCreateView.
	 */
	protected abstract BaseAdapter createAdapter();

	protected abstract String url();

	/** 除 page、limit 以外的参数 */
	protected abstract void putParams(HttpParams params);

	/**
	 * Gets result.data only from a reply whose code is 200; a JSONException thrown here shows the
	 * data-maintaining toast and leaves items unchanged.
	 */
	protected abstract List<T> parse(String data) throws JSONException;
}
