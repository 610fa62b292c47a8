/*
 * Shows a paged list of recommended apps fetched as JSON, and opens a tapped item's link through a
 * VIEW intent. Requests go out through onDataLoaded with a load type: 0 is pull-down refresh, 1 is
 * the first load and 2 is the next page. onResponseSuccess routes types 0 and 1 to
 * onRefreshMessage, which replaces the rows, and type 2 to onLoadEmpty, which appends them. Both
 * parse the text into the shared items list that the adapter renders. currentPage, hasMore and
 * loadingFlags are shared with the base class, and a network failure steps currentPage back.
 */
package com.telreza.basic.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.AppListAdapter;
import com.telreza.basic.android.base.AppInfo;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengAppListActivity extends BaseZlzsRefreshListActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private AppListAdapter adapter;
	private List<AppInfo> items = new ArrayList<>();
	private ImageLoader imageLoader;
	/**
	 * Index of the last visible row, set on every scroll and compared with the size of items when
	 * scrolling stops.
	 */
	private int lastVisibleItem;

	/**
	 * Builds one AppInfo per array element, reading the description from the "describle" key.
	 * optString turns missing keys into empty strings. An empty array gives an empty list, and
	 * malformed text throws JSONException, which both callers catch.
	 */
	private static List<AppInfo> parseAppList(String jsonStr) throws JSONException {
		List<AppInfo> appList = new ArrayList<>();
		JSONArray jsonArray = new JSONArray(jsonStr);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			AppInfo appInfo = new AppInfo();
			appInfo.id = jsonObject.optString("id");
			appInfo.imgUrl = jsonObject.optString("imgurl");
			appInfo.linkUrl = jsonObject.optString("linkurl");
			appInfo.description = jsonObject.optString("describle");
			appInfo.title = jsonObject.optString("title");
			appList.add(appInfo);
		}
		return appList;
	}

	@Override
	public final void onNetworkError(int msgId, int loadType) {
		// Every network error undoes the increment made when the request was sent, so a retry asks
		// for the same page; a failed page 3 leaves currentPage at 2.
		currentPage--;
		switch (loadType) {
		case 0:
			updateListViewTime(refreshListView);
			refreshListView.onRefreshComplete();
			showNetErrorToast(msgId);
			break;
		case 1:
			super.onNetworkError(msgId, loadType);
			break;
		case 2:
			// On a failed load more, rows already shown keep the list and set footer state 2; with
			// no rows there is only a toast.
			if (items.size() > 0) {
				setLoadState(2, -1);
			} else {
				showNetErrorToast(msgId);
			}
			break;
		}
	}

	@Override
	public final void onDataLoaded(int loadType, Object... args) {
		super.onDataLoaded(loadType, args);
		switch (loadType) {
		case 0:
			// The flag for this load type blocks a second request of the same type while it is
			// set. Resetting to 0 and then incrementing always requests page 1 with a limit of 20.
			if (!loadingFlags[0]) {
				currentPage = 0;
				currentPage++;
				loadingFlags[0] = true;
				HttpParams params = new HttpParams();
				params.put("page", currentPage + "");
				params.put("limit", "20");
				httpRequest.request("http://api.example/zlzs/v6/ext/applist", params, requestCallback, 0);
			}
			break;
		case 1:
			if (!loadingFlags[1]) {
				showLoading();
				currentPage = 0;
				currentPage++;
				loadingFlags[1] = true;
				HttpParams params = new HttpParams();
				params.put("page", currentPage + "");
				params.put("limit", "20");
				httpRequest.request("http://api.example/zlzs/v6/ext/applist", params, requestCallback, 1);
			}
			break;
		case 2:
			if (!loadingFlags[2]) {
				// Load more continues from the current page without resetting it, so after page 1
				// this asks for page 2.
				currentPage++;
				loadingFlags[2] = true;
				HttpParams params = new HttpParams();
				params.put("page", currentPage + "");
				params.put("limit", "20");
				httpRequest.request("http://api.example/zlzs/v6/ext/applist", params, requestCallback, 2);
			}
			break;
		}
	}

	@Override
	protected final void onResponseSuccess(String result, int loadType) {
		super.onResponseSuccess(result, loadType);
		// The list hidden at the end of onCreate is shown once the first response succeeds.
		refreshListView.setVisibility(View.VISIBLE);
		switch (loadType) {
		case 0:
			updateListViewTime(refreshListView);
			refreshListView.onRefreshComplete();
		// Case 0 has no break: after the pull-down animation finishes, it falls through and
		// replaces the rows as the first load does.
		case 1:
			onRefreshMessage(result);
			break;
		case 2:
			onLoadEmpty(result);
			break;
		}
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText("精彩推荐");
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadEmpty(String result) {
		super.onLoadEmpty(result);
		try {
			List<AppInfo> appInfos = parseAppList(result);
			items.addAll(appInfos);
			// 显示全部数据
			if (appInfos.size() < 20) {
				hideFooter();
				hasMore = true;
			} else {
				// 还有更多数据
				setLoadState(1, -1);
				hasMore = false;
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onRefreshMessage(String result) {
		super.onRefreshMessage(result);
		try {
			List<AppInfo> appInfos = parseAppList(result);
			// Clearing before adding makes a refresh replace the rows rather than append to them.
			items.clear();
			items.addAll(appInfos);
			// 显示全部数据
			if (appInfos.size() < 20) {
				hideFooter();
				hasMore = true;
			} else {
				// 还有更多数据
				setLoadState(1, -1);
				hasMore = false;
			}
			adapter.notifyDataSetChanged();
			// 当列表数据为空，显示友盟广告墙
			if (adapter.isEmpty()) {
				// This branch inflates a different content layout and attaches the exchange views
				// to its rootId and list views.
				ExchangeConstants.DEBUG_MODE = true;
				inflateContent(R.layout.umeng_example_xp_container_full);
				ViewGroup rootView = (ViewGroup) findViewById(R.id.rootId);
				ListView listView = (ListView) findViewById(R.id.list);
				ExchangeDataService exchangeDataService = new ExchangeDataService("");
				ExchangeViewManager exchangeViewManager = new ExchangeViewManager(getApplicationContext(),
						exchangeDataService);
				exchangeViewManager.addView(rootView, listView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onLoadMore() {
		super.onLoadMore();
		// Load more goes through the same request path with type 2.
		onDataLoaded(2);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			// The left title button calls exitApp after the base class has handled the click.
			super.exitApp();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_app_list);
		// This loader is paused in onPause and resumed in onResume.
		imageLoader = ImageLoaderManager.getInstance(this).getLoader("img_small");

		refreshListView = (PullToRefreshListView) findViewById(R.id.activity_app_list_listview);
		// 初始化刷新控件
		setupRefreshList(refreshListView);
		// 分割线为空
		listView.setDivider(null);
		// 设置下拉刷新事件
		refreshListView.setOnRefreshListener(new RefreshListener(this));
		// 设置数据适配器
		adapter = new AppListAdapter(getApplicationContext(), items, imageLoader);
		// The adapter renders the items list that the parsers fill, so changes appear after
		// notifyDataSetChanged.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		// The first load uses type 1, which shows the loading view; the list stays hidden until a
		// response succeeds.
		onDataLoaded(1);

		refreshListView.setVisibility(View.GONE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the end of items are ignored.
		if (position <= items.size() - 1) {
			AppInfo appInfo = items.get(position);
			if (appInfo != null) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(appInfo.linkUrl);
				intent.setData(uri);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 5 and 10 visible rows, this is 14.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches the next page only when scrolling has stopped with the last row visible and
		// hasMore false; with 20 items, lastVisibleItem must be at least 19.
		if (lastVisibleItem >= items.size() - 1 && !hasMore && scrollState == SCROLL_STATE_IDLE) {
			setLoadState(1, -1);
			onDataLoaded(2);
		}
	}

	/**
	 * 下拉松开后重新加载第一页
	 */
	static final class RefreshListener implements PullToRefreshBase.OnPullDownListener {
		/**
		 * A pull-down calls onDataLoaded with type 0 on this activity.
		 */
		private final UmengAppListActivity activity;

		RefreshListener(UmengAppListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDown() {
			activity.onDataLoaded(0);
		}
	}
}
