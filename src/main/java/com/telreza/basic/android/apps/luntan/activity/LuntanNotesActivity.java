/*
 * Shows the signed-in user's forum notices in a pull-to-refresh list that pages through the notice
 * list service. onCreate inflates the layout and calls onLoadData, which wires up the list and
 * starts the first request through onDataLoaded(0). onDataLoaded sends each request code on its
 * own path: code 0 and code 2 (pull-down refresh) go through onLoadSuccess, which asks for page 1,
 * and code 1 (load more) goes through onLoadFailed, which asks for the next page.
 * onResponseSuccess fills the shared notes list and sets hasMore. onScroll2 reads hasMore and the
 * loading flags to decide whether to request another page.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.luntan.adapter.NotesAdapter;
import com.telreza.basic.android.apps.luntan.bean.NoteItem;
import com.telreza.basic.android.apps.luntan.data.ForumDataRequest;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 论坛通知
 */
public class LuntanNotesActivity extends BaseZlzsRefreshListActivity {
	/*页面数据缓存*/
	private NotesAdapter adapter = null;
	/**
	 * Backing list handed to the adapter; a refresh clears it and every successful page appends to
	 * it, so it must stay the same instance the adapter holds.
	 */
	private List<NoteItem> notes = null;
	/*请求参数*/
	protected String uid = null;
	/*分页参数*/
	private int page = 1;
	
	@Override
	public final void onInitView() {
		super.onInitView();
		
		notes = new ArrayList<NoteItem>();
		adapter = new NotesAdapter(this, notes);
		
		uid = UserSession.getUid(this);
		// Opening the screen counts as reading the notices, so the global unread badge count is
		// reset here and again when the first load succeeds.
		AppState.unreadNoticeCount = 0;
	}
	
	@Override
	public final void onInitData() {
		super.onInitData();
		// title
		rightButton.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		titleText.setText(R.string.luntan_title_note);
	}
	
	@Override
	public final void onLoadData() {
		super.onLoadData();
		// The list lives inside the layout inflated in onCreate, so this lookup only works after
		// inflateContent has run.
		refreshListView = (PullToRefreshListView) contentLayout.findViewById(R.id.fragment_luntan_list_listview);
		setupRefreshList(refreshListView);
		
		// list view
		refreshListView.setBackgroundResource(R.color.base_color);
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(R.drawable.ic_list_item_divide));
		listView.setPadding(0, 0, 0, 0);
		// empty view
		View emptyView = LayoutInflater.from(this).inflate(R.layout.view_default_empty_layout, null);
		// The empty view is added to the list's own parent because setEmptyView only toggles
		// visibility and does not attach the view.
		ViewGroup emptyParent = ((ViewGroup) listView.getParent());
		emptyParent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);
		// The whole parent stays hidden so the empty placeholder does not show before any data
		// arrives; the first successful load makes it visible again.
		emptyParent.setVisibility(View.GONE);
		// adapter
		listView.setAdapter(adapter);
		
		// Starts the first page request using request code 0.
		onDataLoaded(0);
	}
	
	@Override
	public final void onDataLoaded(int requestCode, Object... extras) {
		super.onDataLoaded(requestCode, extras);
		
		// A request code whose flag is still set is ignored, so repeated scroll or refresh events
		// cannot send the same request twice.
		if (loadingFlags[requestCode]) {
			return;
		}
		loadingFlags[requestCode] = true;
		
		switch (requestCode) {
		case 0: // 首次加载
			showLoading();
			onLoadSuccess(0);
			break;
		case 1: // 上拉加载
			onLoadFailed();
			break;
		case 2: // 下拉刷新
			// If a pull-down refresh comes while the first load is still running, it only stops
			// the refresh spinner, because that first load will already bring page 1.
			if (loadingFlags[0]) {
				onRefreshComplete(refreshListView);
			} else {
				onLoadSuccess(2);
			}
			break;
		}
	}
	
	@Override
	public final void onLoadSuccess(Object... extras) {
		super.onLoadSuccess(extras);
		int requestCode = (Integer) extras[0];
		
		// Both the first load and a refresh start again from page 1, so the paging counter is
		// reset before page 1 is requested.
		page = 1;
		httpRequest.post("http://app.example/zlzs/v6/home/noticelist", buildPageRequest(1),
				requestCallback, requestCode);
	}
	
	@Override
	public final void onLoadFailed(Object... extras) {
		super.onLoadFailed(extras);
		setLoadState(1, -1);
		
		// The page is advanced before the request is sent; if a network error of type 1 follows,
		// onNetworkError steps it back so the next load-more asks for the same page again.
		page++;
		httpRequest.post("http://app.example/zlzs/v6/home/noticelist", buildPageRequest(page),
				requestCallback, 1);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		
		if (id == R.id.net_error_btn) {
			onDataLoaded(0);
		} else if (id == R.id.title_btn_left) {
			super.exitApp();
		}
	}
	
	@Override
	public final void onNetworkError(int requestCode, int errorType) {
		switch (errorType) {
		case 0:
			super.onNetworkError(requestCode, errorType);
			break;
		case 1:
			setLoadState(2, -1);
			// Undoes the increment made in onLoadFailed.
			page--;
			break;
		case 2:
			onRefreshComplete(refreshListView);
			showToast(R.string.net_connect_bad);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected final void onResponseSuccess(String response, int requestCode) {
		super.onResponseSuccess(response, requestCode);
		// 解析返回数据
		try {
			List<NoteItem> noticeItems = ForumDataRequest.getInstance().parseNotices(response);
			final int size = noticeItems.size();
			
			// A refresh response replaces the list instead of appending, and it clears hasMore so
			// paging can start again.
			if (requestCode == 2) {
				onRefreshComplete(refreshListView);
				notes.clear();
				hasMore = false;
				setLoadState(1, -1);
			}
			if (size > 0) {
				notes.addAll(noticeItems);
				// A page shorter than pageSize marks the end of the data. For example, with
				// pageSize 20 a response of 7 items sets hasMore to true, and onScroll2 then stops
				// asking for more pages.
				if (size < pageSize) {
					hasMore = true;
					setLoadState(3, -1);
				}
			} else {
				hasMore = true;
				setLoadState(3, -1);
			}
			adapter.notifyDataSetChanged();
			if (requestCode == 0) {
				AppState.unreadNoticeCount = 0;
				((ViewGroup) listView.getParent()).setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			showToast(R.string.data_maintaining);
			e.printStackTrace();
		}
		
	}
	
	@Override
	public final void onRefreshData(Object... extras) {
		super.onRefreshData();
		
		onDataLoaded(2);
	}
	
	@Override
	public final void onLoadMore() {
		super.onLoadMore();
		
		// request new data.
		onDataLoaded(1);
	}
	
	@Override
	public final void onScroll2(AbsListView view, final int firstVisibleItem,
			final int visibleItemCount) {
		super.onScroll2(view, firstVisibleItem, visibleItemCount);
		
		// Loads the next page when the last visible row reaches the end of the list, the last
		// page has not been reached, and no load-more is running.
		if (firstVisibleItem + visibleItemCount >= notes.size() && !hasMore
				&& !loadingFlags[1]) {
			onDataLoaded(1);
		}
	}
	
	@Override
	public final void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 只有类型为 4 的通知打开贴子详情
		if (position < notes.size() && notes.get(position).type == 4) {
			final Intent intent = new Intent(LuntanNotesActivity.this,
					LuntanDetailActivity.class);
			intent.putExtra("tid", notes.get(position).tid);
			startActivity(intent);
			ActivityUtils.playEnterAnimation(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.fragment_luntan_list_layout);
		onLoadData();
	}
	
	/**
	 * Every notice request sends the user id, a page number starting at 1, and pageSize as the
	 * limit.
	 */
	private HttpParams buildPageRequest(int page) {
		HttpParams params = new HttpParams();
		params.put("uid", uid);
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(pageSize));
		
		return params;
	}
}
