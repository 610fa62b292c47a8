/*
 * Pages through the hospitals of a chosen city from the server, filtered by a search keyword, and
 * returns the picked hospital's id and name. Each page of up to 20 is appended to hospitals, which
 * the adapter displays. A short page ends paging and appends a synthetic "其他" entry with id "0". A
 * search, a retry, or a new city from SelectCityActivity resets the list through showFooter and
 * then asks for page 1. Scrolling to the end while idle fetches the next page, and loadingFlags[0]
 * with pendingReload keeps requests from overlapping.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsLoadingListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.adapter.HospitalListAdapter;
import com.telreza.basic.android.apps.account.bean.Hospital;
import com.telreza.basic.android.apps.account.parser.ActiveDataParser;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectHospitalActivity extends BaseZlzsLoadingListActivity
		implements OnScrollListener, OnItemClickListener {

	/**
	 * The trimmed text is sent as the "word" parameter on every page request.
	 */
	private EditText searchEdit;
	/**
	 * Sent as "pid"; it starts from the intent extra and is replaced by the city picker's result.
	 */
	private String cityId;
	private String cityName;
	/**
	 * Group index returned by SelectCityActivity, passed back so the city list reopens at the same
	 * province.
	 */
	private int cityPosition;
	private ListView listView4;
	/**
	 * Set by onScroll and read when scrolling stops, to decide whether to fetch the next page.
	 */
	private boolean scrolledToEnd;
	/**
	 * Count of hospitals after the last success, taken before the synthetic "其他" row is added. It
	 * decides between a footer error and a full-screen error.
	 */
	private int resultCount;
	private HospitalListAdapter adapter;
	private ArrayList<Hospital> hospitals = new ArrayList<Hospital>();
	/**
	 * Last page requested: 0 after a reset, incremented before each send, and decremented after a
	 * failed next-page load.
	 */
	private int page = 0;
	/**
	 * True once a page returns fewer than 20 items; after that, scrolling only sets load state 3
	 * and no more pages are requested.
	 */
	private boolean hasMore2 = false;
	// Set when the list is reset while a request is in flight; that response is dropped.
	private boolean pendingReload = false;

	@Override
	public final void onLoadData() {
		searchEdit = (EditText) findViewById(R.id.view_search_etv_keywords);
		findViewById(R.id.view_search_btn_search).setOnClickListener(this);
		listView4 = (ListView) findViewById(R.id.activity_select_hospital_layout_lv);
		setupListView(listView4);
		listView4.setOnScrollListener(this);
		adapter = new HospitalListAdapter(this, hospitals);
		listView4.setAdapter(adapter);
		// Requires a non-null cityName, so the "city_name" extra must be present when the screen
		// opens.
		updateCityTitle();
	}

	@Override
	public final void onInitData() {
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		leftButton.setVisibility(View.VISIBLE);
		titleText.setText("选择医院");
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onInitView() {
		Intent intent = getIntent();
		cityId = intent.getStringExtra("city_id");
		cityName = intent.getStringExtra("city_name");
	}

	@Override
	protected final void exitApp() {
		super.exitApp();
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			overridePendingTransition(R.anim.push_no_move,
					R.anim.push_bottom_out);
			break;
		// The right title button shows the city; the picker's result comes back through
		// onActivityResult with request code 0.
		case R.id.title_btn_right:
			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.putExtra("position", cityPosition);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_no_move);
			break;
		// A search clears the list and page counter and then requests page 1 with the full-screen
		// loading view.
		case R.id.view_search_btn_search:
			AppUtils.hideSoftInput(this);
			showFooter();
			onDataLoaded(0);
			break;
		case R.id.net_error_btn:
			AppUtils.hideSoftInput(this);
			showFooter();
			onDataLoaded(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_select_hospital_activity);
		onLoadData();
		onDataLoaded(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result changes the city; a cancelled picker keeps the current city and list.
		if (resultCode == Activity.RESULT_OK) {
			// 市ID
			cityId = data.getStringExtra("city_id");
			// 市名
			cityName = data.getStringExtra("city_name");
			// 市的index
			cityPosition = data.getIntExtra("position", 0);
			// The list is reset before the request so the new city's hospitals replace the old
			// ones instead of being appended.
			showFooter();
			onDataLoaded(0);
			updateCityTitle();
		}
	}

	@Override
	public final void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onListItemClick(parent, view, position, id);
		// Uses position as a direct index; positions past the end, such as a footer row, are
		// ignored.
		if (position < hospitals.size()) {
			Hospital hospital = hospitals.get(position);
			if (hospital != null) {
				String hid = hospital.getId();
				String hName = hospital.getName();
				Intent intent = new Intent();
				intent.putExtra("hos_id", hid);
				intent.putExtra("name", hName);
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_no_move,
						R.anim.push_bottom_out);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads position as one-based, so row 1 returns hospitals.get(0).
		if (position <= hospitals.size()) {
			Hospital hospital = hospitals.get(position - 1);
			if (hospital != null) {
				String hid = hospital.getId();
				String hName = hospital.getName();
				Intent intent = new Intent();
				intent.putExtra("hos_id", hid);
				intent.putExtra("name", hName);
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_no_move,
						R.anim.push_bottom_out);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last of totalItemCount rows is visible, which includes any rows the list
		// adds besides hospitals.
		scrolledToEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && scrolledToEnd) {// 最后一项
			// hasMore2 false means the last page was full, so another page may exist.
			if (!hasMore2) {// 可以加载
				// No new page is requested while loadingFlags[0] shows a request in flight.
				if (!loadingFlags[0]) {
					// With rows already shown, the footer gets load state 1; with none, the footer
					// is hidden. Either way, request id 1 fetches without the full-screen loading
					// view.
					if (resultCount > 0) {
						setLoadState(1, -1);
						onDataLoaded(1);
					} else {
						hideFooter();
						onDataLoaded(1);
					}
				}
			} else {// 不可加载
				setLoadState(3, -1);
			}
		}
	}

	@Override
	public final void onNetworkError(int requestID, int errorCode) {
		// A reset happened while this request was in flight, so its error is dropped and a fresh
		// first page is requested. Unlike in onResponseSuccess, this check runs before the
		// superclass handler.
		if (pendingReload) {
			pendingReload = false;
			requestPage(true);
			return;
		}
		super.onNetworkError(requestID, errorCode);
		// With rows on screen, the footer shows load state 2 and page steps back so the next
		// scroll retries the same page. With no rows, the full error screen's retry button calls
		// onDataLoaded(0).
		if (resultCount > 0) {
			setLoadState(2, -1);
			page--;
		} else {
			showNetError(requestID);
		}
	}

	@Override
	protected final void onResponseSuccess(String result, int requestID) {
		super.onResponseSuccess(result, requestID);
		if (pendingReload) {
			pendingReload = false;
			requestPage(true);
			return;
		}
		// The city button appears only after the first successful response.
		rightButton.setVisibility(View.VISIBLE);
		try {
			ActiveDataParser.getInstance();
			ArrayList<Hospital> items = ActiveDataParser.parseHospitals(result);
			hospitals.addAll(items);
			resultCount = hospitals.size();
			// A page of 20 keeps paging open with load state 1. A page of 7 sets state 3 and
			// appends "其他" with id "0" as the last row.
			hasMore2 = items.size() < 20;
			if (hasMore2) {// 不可加载
				setLoadState(3, -1);
				Hospital hospital = new Hospital();
				hospital.setId("0");
				hospital.setName("其他");
				hospitals.add(hospital);
			} else {
				setLoadState(1, -1);
			}
			adapter.notifyDataSetChanged();
			// The toast appears only when the first page of a fresh search brings no hospitals.
			if (page == 1 && resultCount == 0) {
				showToast(R.string.not_have_search_date);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onDataLoaded(int requestID, Object... params) {
		super.onDataLoaded(requestID, params);
		switch (requestID) {
		case 0:
			requestPage(true);
			break;
		case 1:
			requestPage(false);
			break;
		default:
			break;
		}
	}

	private void requestPage(boolean isShowLoading) {
		// loadingFlags[0] marks a request in flight; while it is set, calls are ignored and page
		// is not advanced.
		boolean isRefresh = !loadingFlags[0];
		if (isRefresh) {
			if (isShowLoading) {
				showLoading();
			}
			page++;
			loadingFlags[0] = true;
			HttpParams params = new HttpParams();
			params.put("type", "hospital");
			params.put("pid", cityId);
			// The page number is sent as a string, and limit 20 matches the short-page threshold
			// in onResponseSuccess.
			params.put("page", page + "");
			params.put("limit", "20");
			params.put("word", searchEdit.getText().toString().trim());
			httpRequest.send("http://app.example/zlzs/v6/home/authsets/", params, requestCallback,
					0);
		} else if (page == 0) {
			pendingReload = true;
		}
	}

	/**
	 * Resets paging so the next request asks for page 1; adapter is null before onLoadData, hence
	 * the check.
	 */
	private void showFooter() {
		page = 0;
		hospitals.clear();
		setLoadState(1, -1);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void updateCityTitle() {
		String city = "";
		// Names longer than two characters are cut to two plus "...", so "ABCD" becomes "AB...";
		// shorter names are shown whole.
		if (cityName.length() > 2) {
			city += cityName.subSequence(0, 2) + "...";
		} else {
			city += cityName;
		}
		rightButton.setText(city);
	}
}
