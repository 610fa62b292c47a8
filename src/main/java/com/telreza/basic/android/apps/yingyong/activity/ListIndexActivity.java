/*
 * Lists the entries of a local AppDatabase as an alphabetically indexed list with a letter side
 * bar and an overlay, and searches the same database. A ViewSwitcher holds the index list as child
 * 0 and the search results as child 1; displayMode tracks which one is active. An fid of -1 means
 * search only: no index is loaded and the search box takes focus on resume. LoadIndexTask and
 * SearchTask run on new threads, lock the activity, open the database lazily and fill an
 * IndexData, then post message 0 or 1 to ListIndexHandler on the main thread. onDestroy closes the
 * database under the same lock.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.adapter.IndexListAdapter;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yingyong.util.IndexData;
import com.telreza.basic.android.apps.yingyong.util.IndexSearchListener;
import com.telreza.basic.android.apps.yingyong.util.SearchHelper;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.ViewAnimation;
import com.telreza.basic.android.view.LetterSelectListener;
import com.telreza.basic.android.view.ListIndexSideBar;

import java.util.Collections;

/**
 * 应用首页列表界面
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class ListIndexActivity extends BaseZlzsLoadingActivity implements OnItemClickListener, IndexSearchListener, LetterSelectListener {

	/** 索引列表 */
	ListView indexListView = null;
	/** 索引条 */
	ListIndexSideBar indexSideBar = null;
	/** 字母浮层 */
	TextView overlayText = null;
	/** 搜索结果 */
	ListView searchResultList = null;
	/** 搜索编辑框 */
	EditText searchEdit = null;
	/** 列表与搜索切换 */
	private ViewSwitcher viewSwitcher = null;
	/** 搜索布局 */
	private View searchLayout = null;
	/** 搜索侧边条 */
	ListIndexSideBar searchSideBar = null;
	/** 隐藏字母浮层任务 */
	private HideOverlayTask hideOverlayTask = null;
	/** 索引数据 */
	IndexData indexData = null;
	/** 搜索数据 */
	IndexData searchData = null;
	/** 适配器 */
	IndexListAdapter searchAdapter = null;
	/** 搜索提示 */
	private String searchHint = "";
	/**
	 * -1 marks search-only mode; any other value is the category whose entries LoadIndexTask
	 * queries.
	 */
	int fid = -1;
	/** 数据库名 */
	private String dbName = "";
	/** 数据库路径 */
	private String dbPath = "";
	/**
	 * Chooses the searchType given to SearchHelper, the flag SearchTask passes to the search, and,
	 * in onItemClick, the target screen and the tables required.
	 */
	int dbType;
	AppDatabase database = null;
	/**
	 * Keyword of the last started search. startSearch ignores a repeat of it, so submitting the
	 * same text twice runs only one search. SearchTask reads this field on its worker thread.
	 */
	String currentKeyword = "";
	/**
	 * True from startSearch until ListIndexHandler handles the results, so searches cannot
	 * overlap.
	 */
	boolean searching = false;
	/**
	 * Guarded by the activity lock. onDestroy sets it, so a background task that gets the lock
	 * afterwards returns instead of reopening the closed database.
	 */
	boolean destroyed = false;
	/**
	 * 0 while the index list shows and 1 while the search results show. onLetterSelected uses it
	 * to pick which list and which letterPositions map to scroll.
	 */
	private int displayMode = 0;
	/**
	 * Cleared when a search result is opened, so that coming back from it does not refocus the
	 * search box in onResume.
	 */
	private boolean resumeSearchEnabled = true;
	private int searchType = -1;
	SearchHelper searchHelper = null;
	/**
	 * Created together with the activity on the main thread, so messages posted from the worker
	 * tasks are handled on that thread.
	 */
	final Handler handler = new ListIndexHandler(this);

	/**
	 * 显示索引列表
	 */
	static void showIndexList(ListIndexActivity activity) {
		// Builds a new adapter each time, bound to the index side bar and also registered as the
		// list's scroll listener. Index 0 is selected only when at least one letter exists, so an
		// empty index leaves the side bar without a selection.
		IndexListAdapter adapter = new IndexListAdapter(activity, activity.indexSideBar, activity.indexData);
		activity.indexListView.setAdapter(adapter);
		activity.indexListView.setOnScrollListener(adapter);
		activity.indexSideBar.setIndexes(activity.indexData.letters, activity.indexData.letterPositions);
		if (activity.indexData.letters.size() > 0) {
			activity.indexSideBar.setCurrentIndex(0);
		}
		activity.indexSideBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 排序并重建索引
	 */
	static void sortIndexData(IndexData data) {
		// IndexData acts as its own comparator. Items are sorted before buildIndex and
		// buildLetters, so the positions those record match the order the list shows.
		Collections.sort(data.items, data);
		data.buildIndex();
		data.buildLetters();
	}

	/**
	 * 显示搜索结果
	 */
	static void showSearchResults(ListIndexActivity activity) {
		// The adapter is created once and keeps the searchData object. ListIndexHandler copies
		// later results into that same object, so notifyDataSetChanged is enough to show them.
		if (activity.searchAdapter == null) {
			activity.searchAdapter = new IndexListAdapter(activity, activity.searchSideBar, activity.searchData);
			activity.searchResultList.setAdapter(activity.searchAdapter);
			activity.searchResultList.setOnScrollListener(activity.searchAdapter);
		} else {
			activity.searchAdapter.notifyDataSetChanged();
		}
		// With no letters, as when a search finds nothing, the side bar is made invisible, which
		// keeps its layout space.
		if (activity.searchData.letters.size() > 0) {
			activity.searchSideBar.setVisibility(View.VISIBLE);
			activity.searchSideBar.setIndexes(activity.searchData.letters, activity.searchData.letterPositions);
			activity.searchSideBar.setCurrentIndex(0);
		} else {
			activity.searchSideBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 开始搜索
	 * 
	 * @param keyword
	 *            关键字
	 */
	private void startSearch(String keyword) {
		if (currentKeyword.equals(keyword) || searching) {
			return;
		}
		// currentKeyword must be set before the thread starts, because SearchTask reads it.
		currentKeyword = keyword;
		showLoading();
		AppUtils.hideSoftInput(ListIndexActivity.this);
		new Thread(new SearchTask(this, (byte) 0)).start();
		searching = true;
		searchHelper.reset();
		searchHelper.search(currentKeyword);
	}

	/**
	 * 初始化搜索栏
	 */
	private void initSearchBar() {
		searchLayout = findViewById(R.id.page_title_search_layout);
		searchSideBar = (ListIndexSideBar) findViewById(R.id.activity_yingyong_list_index_sider_bar_search);
		searchSideBar.setVisibility(View.INVISIBLE);
		searchEdit = (EditText) findViewById(R.id.view_search_etv_keywords);
		searchEdit.setHint(searchHint);
		// SearchHelper is created here, so initSearchBar must run before initSearchResults, which
		// calls searchHelper.setEmptyView. Both branches of onLoadData keep that order.
		searchHelper = new SearchHelper(this, searchEdit, this, searchType);
	}

	/**
	 * 搜索结束
	 */
	static void finishSearch(ListIndexActivity activity) {
		// Called by ListIndexHandler after the results are shown; it lets startSearch accept a new
		// keyword.
		activity.searching = false;
	}

	/**
	 * 初始化搜索结果
	 */
	private void initSearchResults() {
		searchResultList = (ListView) findViewById(R.id.activity_yingyong_list_index_lv_search_result);
		searchResultList.setOnItemClickListener(this);
		// The empty view is added to the result list's parent so ListView can show it when the
		// adapter is empty. It starts hidden and is also handed to the SearchHelper.
		LinearLayout emptyLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_default_empty_layout, null);
		((ViewGroup) searchResultList.getParent()).addView(emptyLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		searchResultList.setEmptyView(emptyLayout);
		emptyLayout.setVisibility(View.GONE);
		// 侧边条
		searchSideBar = (ListIndexSideBar) findViewById(R.id.activity_yingyong_list_index_sider_bar_search);
		searchSideBar.setLetterSelectListener(this);
		findViewById(R.id.view_search_btn_search).setOnClickListener(this);
		searchHelper.setEmptyView(emptyLayout);
	}

	/**
	 * 初始化字母浮层
	 */
	private void initOverlay() {
		overlayText = (TextView) findViewById(R.id.activity_yingyong_list_index_tv_overlay);
	}

	@Override
	public final void onSearch(final String keyword) {
		startSearch(keyword);
	}

	@Override
	public final void onSearchFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Search-only mode already shows child 1, so a focus change needs no switch.
			if (fid == -1) {
				return;
			} else {
				// The title animation and the change of displayMode happen only when leaving the
				// index list; if focus comes back while results are showing, only
				// setDisplayedChild(1) runs again.
				if (viewSwitcher.getDisplayedChild() == 0) {
					ViewAnimation animation = new ViewAnimation(titleLayout, 250);
					searchLayout.startAnimation(animation);
					if (searchData.items.size() <= 0) {
						searchSideBar.setVisibility(View.INVISIBLE);
					}
					displayMode = 1;
				}
				viewSwitcher.setDisplayedChild(1);
			}
		}
	}

	@Override
	public final void onInitView() {
		// 搜索提示
		searchHint = getIntent().getStringExtra("hint");
		// 内容编号
		fid = getIntent().getIntExtra("fid", -1);
		// 数据库名
		dbName = getIntent().getStringExtra("dbName");
		// 数据库路径
		dbPath = getIntent().getStringExtra("dbPath");
		// 数据库类型
		dbType = getIntent().getIntExtra("dbType", -1);
		hideOverlayTask = new HideOverlayTask(this, (byte) 0);
		indexData = new IndexData();
		searchData = new IndexData();
		// Maps dbType to searchType as follows: 1 gives 3, 2 gives 2, 3 gives 7, 4 gives 4, 11
		// gives 6 and 12 gives 5. Any other dbType leaves searchType at -1.
		switch (dbType) {
		case 1:
			searchType = 3;
			break;
		case 2:
			searchType = 2;
			break;
		case 3:
			searchType = 7;
			break;
		case 4:
			searchType = 4;
			break;
		case 11:
			searchType = 6;
			break;
		case 12:
			searchType = 5;
			break;
		}
	}

	@Override
	public final void onLetterSelected(String indexName) {
		overlayText.setText(indexName);
		overlayText.setVisibility(View.VISIBLE);
		// The pending hide task is removed before being reposted, so the overlay disappears one
		// second after the last letter selection, not after the first.
		handler.removeCallbacks(hideOverlayTask);
		handler.postDelayed(hideOverlayTask, 1000);
		if (displayMode == 0) {
			// indexName comes from a side bar that was given this same letterPositions map, so the
			// lookup is expected to find it.
			indexListView.setSelection(indexData.letterPositions.get(indexName).intValue());
		} else {
			searchResultList.setSelection(searchData.letterPositions.get(indexName).intValue());
		}
	}

	@Override
	public final void onInitData() {
		titleText.setText(getIntent().getStringExtra("title"));
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onLoadData() {
		// 列表与搜索切换
		viewSwitcher = (ViewSwitcher) findViewById(R.id.activity_yingyong_list_index_view_switcher);
		// Search-only mode never shows the index list, so the index views are not looked up and
		// indexListView and indexSideBar stay null.
		if (fid == -1) {
			displayMode = 1;
			initSearchBar();
			ViewAnimation animation = new ViewAnimation(titleLayout, 50);
			searchLayout.startAnimation(animation);
			viewSwitcher.setDisplayedChild(1);
			initSearchResults();
			initOverlay();
		} else {
			indexListView = (ListView) findViewById(R.id.activity_yingyong_list_index_lv);
			indexSideBar = (ListIndexSideBar) findViewById(R.id.activity_yingyong_list_index_sider_bar);
			indexSideBar.setLetterSelectListener(this);
			indexListView.setOnItemClickListener(this);
			initOverlay();
			initSearchBar();
			initSearchResults();
		}
		// The index is read off the main thread only when a category is given; ListIndexHandler
		// hides the loading indicator that onCreate showed.
		if (fid != -1) {
			(new Thread(new LoadIndexTask(this, (byte) 0))).start();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled in steps. First it only takes focus off the search box and hides the
		// keyboard. Next it leaves the search results. Only when neither applies does the default
		// handling run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (searchEdit.hasFocus()) {
				searchEdit.clearFocus();
				AppUtils.hideSoftInput(ListIndexActivity.this);
				return true;
			} else if (viewSwitcher.getDisplayedChild() == 1) {
				// In search-only mode there is no index to return to, so back closes the activity
				// with a fade.
				if (fid == -1) {
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					return true;
				}
				viewSwitcher.setDisplayedChild(0);
				ViewAnimation animation = new ViewAnimation(titleLayout, 250);
				searchLayout.startAnimation(animation);
				displayMode = 0;
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			super.exitApp();
			break;
		case R.id.view_search_btn_search:
			// The trimmed text must not be empty; startSearch can still ignore it if it matches
			// the last keyword.
			String keyword = searchEdit.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				showToast("请输入您要搜索的内容");
			} else {
				startSearch(keyword);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_list_index_layout);
		// Relies on onInitView having already set fid from the intent. The loading indicator is
		// shown only when an index is about to be read.
		if (fid != -1)
			showLoading();
		onLoadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes the same lock as the background tasks. A running query therefore finishes before
		// the database closes, and any task that locks afterwards sees destroyed and returns.
		synchronized (this) {
			destroyed = true;
			if (null != database) {
				database.close();
				database = null;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		boolean canOpen = false;
		// Each branch picks the target screen and the tables the database must have. Types 4, 12,
		// 11 and 3 need acontent; every other type needs both acontent and amaps. database is
		// opened by the background tasks before any list has rows to tap.
		switch (dbType) {
		case 4:
		case 12:
			intent = new Intent(this, ClinicalContentActivity.class);
			intent.putExtra("fid", Integer.valueOf(searchData.items.get(position).id));
			canOpen = database.hasTable("acontent");
			break;
		case 11:
			intent = new Intent(this, ChinaDiagnosisActivity.class);
			canOpen = database.hasTable("acontent");
			break;
		default:
			intent = new Intent(this, ContentDetailActivity.class);
			if (dbType == 3) {
				canOpen = database.hasTable("acontent");
			} else {
				canOpen = database.hasTable("acontent") && database.hasTable("amaps");
			}
			break;
		}
		if (canOpen) {
			// parent tells which list was tapped, so the title and aid come from the matching
			// IndexData.
			if (parent == indexListView) {
				intent.putExtra("title", indexData.items.get(position).title);
				intent.putExtra("aid", indexData.items.get(position).id);
			} else {
				resumeSearchEnabled = false;
				intent.putExtra("title", searchData.items.get(position).title);
				intent.putExtra("aid", searchData.items.get(position).id);
			}
			intent.putExtra("dbType", dbType);
			intent.putExtra("dbName", dbName);
			intent.putExtra("dbPath", dbPath);
			startActivity(intent);
		} else {
			showToast(R.string.yingyong_db_open_error);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The search box is refocused only in search-only mode and not when returning from an
		// opened result; FocusSearchTask does this after 500 ms.
		if (fid == -1 && null != searchEdit && resumeSearchEnabled) {
			new Handler().postDelayed(new FocusSearchTask(this), 500);
		}
	}


	/** 在后台线程打开数据集 */
	static void openDatabase(ListIndexActivity activity) {
		// Opens the database on first use. Both tasks call this while holding the activity lock,
		// so they cannot both create one.
		if (activity.database == null) {
			activity.database = new AppDatabase(activity.dbPath);
		}
	}

	/** 0：索引已读好；1：搜索结果已读好 */
	static final class ListIndexHandler extends Handler {
		private final ListIndexActivity activity;

		ListIndexHandler(ListIndexActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Both kinds of message end a load, so the loading indicator is hidden first.
			activity.hideLoading();
			if (msg.what == 0) {
				showIndexList(activity);
			} else {
				IndexData data = (IndexData) msg.obj;
				// The fields are copied into the existing searchData rather than replacing the
				// object, because the search adapter keeps a reference to it.
				activity.searchData.items = data.items;
				activity.searchData.letters = data.letters;
				activity.searchData.letterPositions = data.letterPositions;
				showSearchResults(activity);
				finishSearch(activity);
			}
		}
	}

	/** 读取分类 fid 下的条目 */
	static final class LoadIndexTask implements Runnable {
		private final ListIndexActivity activity;

		LoadIndexTask(ListIndexActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void run() {
			synchronized (activity) {
				if (activity.destroyed) {
					return;
				}
				openDatabase(activity);
				// Only opening the database and the query hold the lock. Sorting and sending
				// message 0 happen outside it, after which showIndexList runs on the main thread.
				activity.database.queryIndex(activity.fid, activity.indexData);
			}
			sortIndexData(activity.indexData);
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** 按当前关键字搜索；临床路径和中医诊断方案找的是分类 */
	static final class SearchTask implements Runnable {
		private final ListIndexActivity activity;

		SearchTask(ListIndexActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Each search fills a fresh IndexData, so the results on screen are untouched until
			// the handler copies the new ones in.
			IndexData data = new IndexData();
			synchronized (activity) {
				if (activity.destroyed) {
					return;
				}
				openDatabase(activity);
				int type = activity.dbType;
				activity.database.search(activity.currentKeyword, type == 4 || type == 11 || type == 12, data);
			}
			sortIndexData(data);
			// Sends message 1 with the results as its obj; ListIndexHandler copies them into
			// searchData.
			activity.handler.obtainMessage(1, data).sendToTarget();
		}
	}

	/** 隐藏字母浮层 */
	static final class HideOverlayTask implements Runnable {
		private final ListIndexActivity activity;

		HideOverlayTask(ListIndexActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.overlayText.setVisibility(View.GONE);
		}
	}

	/** 搜索框重新获得焦点 */
	static final class FocusSearchTask implements Runnable {
		private final ListIndexActivity activity;

		FocusSearchTask(ListIndexActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs 500 ms after onResume and opens the soft keyboard for the focused search box.
			activity.searchEdit.requestFocus();
			AppUtils.showSoftInput(activity);
		}
	}
}
