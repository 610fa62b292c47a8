/*
 * Shows cases that match a search keyword from the intent, loaded one page at a time. onCreate
 * calls onDataLoaded(0), which runs onLoadSuccess to request page 1. onDataLoaded(1), reached from
 * onLoadMore or onScroll2, runs onLoadFailed to request the next page. Responses return through
 * onResponseSuccess under the same flag: 0 goes to onShowMessage, which fills the list or shows an
 * empty layout, and 1 goes to onLoadEmpty, which appends rows. caseList, count, currentPage,
 * hasMore and loadingFlags are shared by these steps, and count bounds both the scroll trigger and
 * item clicks.
 */
package com.telreza.basic.android.apps.bingli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.SimpleRefreshListActivity;
import com.telreza.basic.android.apps.bingli.adapter.CaseAdapter;
import com.telreza.basic.android.apps.bingli.bean.CaseItem;
import com.telreza.basic.android.apps.bingli.parser.CaseParser;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 病例搜索列表页面
 */
public class CaseSearchActivity extends SimpleRefreshListActivity {

	/**
	 * Sent as "word", together with type "word", on every page request.
	 */
	private String				keyword	= "";		// 搜索关键字
	private ImageLoader			imageLoader;		// 图片管理器
	private ArrayList<CaseItem>	caseList;			// 病例列表集合
	private CaseAdapter			adapter;			// 病例列表适配器
	private LinearLayout		emptyView;			// 无数据显示布局
	private CaseItem			selectedCase;
	/**
	 * Copy of caseList.size() taken after each successful parse; it stays 0 until a first page
	 * arrives.
	 */
	private int					count	= 0;

	/**
	 * 获取搜索关键字 ， 初始化列表适配器
	 */
	@Override
	public final void onInitView() {
		keyword = getIntent().getStringExtra("keyword");

		if (TextUtils.isEmpty(keyword)) {
			finish();
		}

		imageLoader = ImageLoaderManager.getInstance(this).getLoader("img_small");
		caseList = new ArrayList<CaseItem>();
		adapter = new CaseAdapter(this, caseList, imageLoader);
	}

	/**
	 * 设置标题
	 */
	@Override
	public final void onInitData() {
		titleText.setText(getString(R.string.case_search_title, keyword));
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
	}

	/**
	 * 设置下拉列表适配器
	 */
	@Override
	public final void onLoadData() {
		super.onLoadData();
		// Pull-to-refresh is off, so further pages come only from scrolling or load-more.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setDivider(null);
		listView.setAdapter(adapter);
	}

	/**
	 * 发起网络请求
	 */
	@Override
	public final void onDataLoaded(int flag, Object... params) {
		super.onDataLoaded(flag, params);
		switch (flag) {
			case 0:
				onLoadSuccess(params);
				break;
			case 1:
				onLoadFailed(params);
				break;
			default:
				break;
		}
	}

	/**
	 * 首次加载
	 */
	@Override
	public final void onLoadSuccess(Object... params) {
		// A first-page request already flagged in loadingFlags[0] is not sent again.
		if (loadingFlags[0]) {
			return;
		}
		loadingFlags[0] = true;
		refreshListView.setVisibility(View.INVISIBLE);
		showLoading();
		// Resets to page 1 on every call, so a retry from the network error button starts over
		// from the first page.
		currentPage = 1;
		HttpParams httpparams = new HttpParams();
		httpparams.put("type", "word");
		httpparams.put("word", keyword);
		httpparams.put("page", "" + currentPage);
		httpparams.put("limit", "" + pageSize);
		httpRequest.post("http://api.medapp.example/v6/case/list/", httpparams, requestCallback, 0);
	}

	/**
	 * 处理请求成功
	 */
	@Override
	protected final void onResponseSuccess(String response, int flag) {
		super.onResponseSuccess(response, flag);
		switch (flag) {
			case 0:
				onShowMessage(response);
				break;
			case 1:
				onLoadEmpty(response);
				break;
			default:
				break;
		}
	}

	/**
	 * 加载下一页
	 */
	@Override
	public final void onLoadFailed(Object... params) {
		if (loadingFlags[1]) {
			return;
		}

		// Prevents overlapping next-page requests; the page number is raised before posting, so
		// page 1 becomes 2 in this request.
		loadingFlags[1] = true;
		setLoadState(1, -1);
		currentPage++;

		HttpParams httpparams = new HttpParams();
		httpparams.put("type", "word");
		httpparams.put("word", keyword);
		httpparams.put("page", "" + currentPage);
		httpparams.put("limit", "" + pageSize);
		httpRequest.post("http://api.medapp.example/v6/case/list/", httpparams, requestCallback, 1);
	}

	/**
	 * 首次加载成功，显示病例列表
	 */
	@Override
	public final void onShowMessage(String response) {
		super.onShowMessage(response);
		try {
			refreshListView.setVisibility(View.VISIBLE);
			updateListViewTime(refreshListView);
			hideLoading();

			CaseParser.getInstance();
			List<CaseItem> tempList = CaseParser.parseList(response);
			// An empty first page inflates the empty layout once and adds it to the list's
			// FrameLayout parent instead of showing rows.
			if (tempList.size() > 0) {
				caseList.addAll(tempList);
				count = caseList.size();
				adapter.notifyDataSetChanged();
				// 数据加载完
				hasMore = tempList.size() < pageSize ? true : false;
				// 设置处理加载更多事件
				if (hasMore) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}
				// 刷新视图
				adapter.notifyDataSetChanged();
			} else {
				if (emptyView == null) {
					emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_default_empty_layout, null);
				}
				FrameLayout parent = ((FrameLayout) listView.getParent());
				parent.addView(emptyView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.data_maintaining);
		}
	}

	/**
	 * 加载下一页成功，追加病例列表
	 */
	@Override
	public final void onLoadEmpty(String response) {
		try {
			CaseParser.getInstance();
			List<CaseItem> tempList = CaseParser.parseList(response);
			if (tempList.size() > 0) {
				caseList.addAll(tempList);
				count = caseList.size();
				// 数据加载完
				hasMore = tempList.size() < pageSize;
				if (hasMore) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}
				adapter.notifyDataSetChanged();
			} else {
				setLoadState(3, -1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(R.string.data_maintaining);
			// On a parse failure the page number steps back so the same page is asked for again,
			// for example 3 to 2 and then 3 on the next load.
			if (currentPage > 0) {
				currentPage--;
			}
		}
	}

	/**
	 * 处理网络请求错误
	 */
	@Override
	public final void onNetworkError(int flag, int errorCode) {
		// Code 0 shows the error view for the flag and hides the list; code 1 undoes the page
		// increment, never below 1, and sets footer state 2; code 2 only updates the time and
		// shows a toast.
		switch (errorCode) {
			case 0:
				showNetError(flag);
				refreshListView.setVisibility(View.GONE);
				break;
			case 1:
				if (currentPage > 1) {
					currentPage--;
				}
				setLoadState(2, -1);
				break;
			case 2:
				updateListViewTime(refreshListView);
				showToast(R.string.net_connect_bad);
				break;
			default:
				break;
		}
	}

	/**
	 * 刷新数据，替换列表内容
	 */
	@Override
	public final void onRefreshMessage(String response) {
		try {
			hideLoading();
			updateListViewTime(refreshListView);

			CaseParser.getInstance();
			List<CaseItem> tempList = CaseParser.parseList(response);
			// Replaces the rows instead of appending, and only when the response holds at least
			// one case.
			if (tempList.size() > 0) {
				caseList.clear();
				adapter.notifyDataSetChanged();
				caseList.addAll(tempList);
				count = caseList.size();
				adapter.notifyDataSetChanged();
				// 数据加载完
				hasMore = tempList.size() < pageSize ? true : false;
				// 设置处理加载更多事件
				if (hasMore) {
					setLoadState(3, -1);
				} else {
					hideFooter();
				}
				// 刷新视图
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.data_maintaining);
			return;
		}
		// Reached only when parsing succeeded, including an empty response; the catch block
		// returns first.
		currentPage = 1;
	}

	/**
	 * 加载更多
	 */
	@Override
	public final void onLoadMore() {
		// Load-more takes the same flag-1 path as scrolling.
		onDataLoaded(1);
	}

	/**
	 * 处理控件接口点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_btn_left:
				exitApp();
				break;
			case R.id.net_error_btn:
				hideNetError();
				onLoadSuccess();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attaches the adapter before onDataLoaded(0) sends the first-page request.
		onLoadData();
		onDataLoaded(0);
	}

	@Override
	protected void onResume() {
		// Image loading is paused while the page is in the background and resumed when it returns.
		imageLoader.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		imageLoader.pause();
		super.onPause();
	}

	/**
	 * 滚动条监听，处理显示更多信息的接口
	 */
	@Override
	public final void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		super.onScroll2(view, firstVisibleItem, visibleItemCount);
		// Here hasMore being false means more pages may exist, so a next page is requested when
		// the last visible row comes near the loaded count.
		if (firstVisibleItem + visibleItemCount >= count - 1) {
			if (hasMore) {
				setLoadState(3, -1);
			} else {
				if (!loadingFlags[1]) {
					onDataLoaded(1);
				}
			}
		}
	}

	/**
	 * 给通用列表界面的进入详情的点击事件提供响应接口
	 */
	@Override
	public final void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond count, such as a footer row, open nothing.
		if (position < count) {
			Intent intent = new Intent(this, CaseDetailActivity.class);
			selectedCase = caseList.get(position);
			intent.putExtra("cid", selectedCase.id);
			startActivity(intent);
		}
	}
}
