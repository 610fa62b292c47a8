/*
 * Shows one forum's thread list under a header. The header holds forum stats, an auto-advancing
 * banner and thread-type radio buttons, and the title bar opens a sort popup. Each request goes
 * through onDataLoaded, which builds the shared parameters and branches on a request code: 0 first
 * page, 1 next page, 2 pull-to-refresh, 3 collect toggle, 4 banners. Replies and errors come back
 * through onResponseSuccess and onNetworkError with the same code. Between them, page, hasMore,
 * pendingReload and the loadingFlags array carry the paging state. onCreate finds the views
 * through onLoadData before it sends requests 0 and 4, whose responses write into those views.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonWebViewActivity;
import com.telreza.basic.android.apps.luntan.adapter.ThreadBannerAdapter;
import com.telreza.basic.android.apps.luntan.adapter.ThreadListCallback;
import com.telreza.basic.android.apps.luntan.adapter.ThreadListAdapter;
import com.telreza.basic.android.apps.luntan.bean.ThreadtypeBean;
import com.telreza.basic.android.apps.luntan.bean.ThreadItemBean;
import com.telreza.basic.android.apps.luntan.bean.ForumDetailBean;
import com.telreza.basic.android.apps.luntan.data.ForumDataRequest;
import com.telreza.basic.android.apps.news.activity.TopicDetailActivity;
import com.telreza.basic.android.apps.yikao.adapter.ExamCategoryAdapter;
import com.telreza.basic.android.apps.yingyong.bean.BannerItemBean;
import com.telreza.basic.android.apps.yingyong.parser.BannerParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.view.PositionIndicator;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.util.ScreenUtils;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛－帖子列表页面
 * 
 */
public class LunTanListActivity extends BaseZlzsRefreshListActivity
		implements RadioGroup.OnCheckedChangeListener, ThreadListCallback {

	/* 论坛ID */
	private String forumId;
	/* 主题分类ID */
	private String typeId;
	/**
	 * Inflated list header holding the forum info, banner pager, indicator and type radio group;
	 * it is added to listView as row 0, which shifts every thread position by one.
	 */
	private View headerView;
	private RelativeLayout headerBannerLayout;

	/**
	 * Last page requested from the thread list; reset to 1 on a first-page load or refresh, raised
	 * in onLoadFailed and lowered again when that request fails.
	 */
	private int page = 1;
	/* Banner位置索引 */
	int bannerIndex = 0;

	/* Banner栏目'hander' */
	private TextView themeNumTextView, replyNumTextView, titleTextView,
			moderatorTextView, introductionTextView;

	private ImageView logoImageView;

	private Button collectButton;

	/**
	 * Sort menu from the activity layout, outside the header; dispatchTouchEvent and onClick slide
	 * it in and out.
	 */
	ListView popupListView;
	private RadioGroup titleRadioGroup;
	private HorizontalScrollView titleScrollView;
	/**
	 * Banner pager; BannerHandler advances it and BannerPageChangeListener copies its position
	 * into bannerIndex and the indicator.
	 */
	ViewPager titleViewPager;

	private ImageLoader imageLoader;

	/* 论坛帖子列表List */
	private List<ThreadItemBean> threadList = new ArrayList<ThreadItemBean>();

	/* 论坛主题分类 */
	private ArrayList<ThreadtypeBean> threadTypes = new ArrayList<ThreadtypeBean>();
	/* 论坛帖子列表适配器 */
	private ThreadListAdapter listAdapter;

	/* Banner滑动控制Handler */
	Handler bannerHandler = new BannerHandler(this);

	/* 初始化加载完毕标志 */
	boolean hasInitialized = false;

	/* 当前排序类型 */
	int sortType;

	PositionIndicator headerIndicator;

	/**
	 * Starts from the is_collect extra, is replaced by the server value in onShowMessage and is
	 * flipped after each successful collect request; onDataLoaded reads it to pick add or remove.
	 */
	private boolean isCollected;

	/* 是否支持只看精华 */
	private boolean isDigestOnly;

	/* 主题分类是否已加载 */
	private boolean typeListLoaded = false;

	/* 帖子排序类型数据 */
	private List<String> sortLabels;

	/* 弹出菜单是否展示 */
	boolean popupShowing = false;

	/* 加载中换了分类或排序：本次返回后再从第1页加载 */
	private boolean pendingReload = false;

	/**
	 * 排序列表弹出/收起动画效果
	 * 
	 * @param fromYDelta
	 *            动画开始时，View Y轴坐标
	 * @param toYDelta
	 *            动画结束时,View Y轴坐标
	 * @param view
	 *            应用动画的View
	 * @param isShow
	 *            动画结束时是否显示View
	 */
	private void slideView(int fromYDelta, int toYDelta, View view,
			boolean isShow) {
		// Moves only along Y; fillAfter keeps the view at toYDelta afterwards, so a shown menu
		// stays in place until the hide animation's listener clears it.
		Animation slide = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		slide.setDuration(300);
		slide.setAnimationListener(new PopupAnimationListener(this, isShow, view));
		slide.setFillAfter(true);
		view.startAnimation(slide);
	}

	/* 自定义RadioButton布局 */
	private void showThreadTypes(ArrayList<ThreadtypeBean> types) {

		// A null or empty type list hides the radio group and keeps the previous threadTypes.
		if (types != null && types.size() > 0) {
			this.threadTypes = types;
			int radio_padding_horizontal = getResources()
					.getDimensionPixelSize(R.dimen.dimen_5);
			int radio_padding_vertical = getResources().getDimensionPixelSize(
					R.dimen.dimen_5);
			titleRadioGroup.removeAllViews();
			// Runs size+1 times: indexes 0..size-1 make one button per type with an id equal to
			// its index, and the extra pass makes the checked "all" button with id size, inserted
			// first. With 3 types the ids are 0, 1, 2 and 3, and button 3 appears leftmost;
			// onCheckedChanged relies on this mapping.
			for (int i = 0; i <= types.size(); i++) {

				RadioButton categoryButton = new RadioButton(this);
				categoryButton
						.setBackgroundResource(R.drawable.bg_tiezi_list_radio_button);
				categoryButton.setButtonDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				categoryButton.setId(i);
				categoryButton.setTextSize(16.0F);
				categoryButton.setTextColor(getResources().getColor(
						R.color.color_text_medicate_tab));
				categoryButton.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				categoryButton.setPadding(radio_padding_horizontal,
						radio_padding_vertical, radio_padding_horizontal,
						radio_padding_vertical);
				if (i < types.size()) {
					categoryButton.setText(types.get(i).name);
					titleRadioGroup.addView(categoryButton);
				} else {
					categoryButton.setChecked(true);
					categoryButton.setText(R.string.luntan_iiyi_all);
					titleRadioGroup.addView(categoryButton, 0);
				}
			}
			// The listener is attached after the pre-checked "all" button is added, so building
			// the group does not start a reload.
			titleRadioGroup.setOnCheckedChangeListener(this);
		} else {
			titleRadioGroup.setVisibility(View.GONE);
		}
	}

	/* 最后一页标志位加载 */
	private void markNoMorePages(List<ThreadItemBean> newlist) {

		// The request limit is 20, so a shorter page (say 13 items) is taken as the last one.
		// hasMore is set true here, and onListScroll reads true as nothing left to load; a null
		// list leaves the state unchanged.
		if (newlist != null && newlist.size() < 20) {
			setLoadState(3, -1);
			hasMore = true;
		}
	}

	/* 版块收藏状态更新 */
	private void setCollectState(boolean isCollected) {

		if (isCollected) {
			collectButton
					.setBackgroundResource(R.drawable.ic_luntan_tiezi_collect);
		} else {
			collectButton
					.setBackgroundResource(R.drawable.ic_luntan_tiezi_uncollect);
		}
	}

	@Override
	public final void onNetworkError(int errorCode, int requestCode) {

		hideLoading();
		// A reload asked for while a first or next page was loading is issued now instead of
		// reporting this failure.
		if (pendingReload && requestCode < 2) {
			pendingReload = false;
			onDataLoaded(0, new Object[0]);
			return;
		}

		switch (requestCode) {
		case 0:
			super.onNetworkError(errorCode, requestCode);
			break;
		case 1:
			// Undo the increment from onLoadFailed so a retry asks for the same page.
			page--;
			setLoadState(2, -1);
			break;
		case 2:
			setLoadState(2, -1);
			break;
		case 3:
			showToast(R.string.net_connect_bad);
			break;
		// Banner failures (code 4) land here and only show a toast; the banner layout is made
		// visible only on success.
		default:
			showToast(R.string.net_connect_bad);
			break;
		}
	}

	/* 按请求类型组装参数并发起请求 */
	@Override
	public final void onDataLoaded(int requestCode, Object... params) {
		super.onDataLoaded(requestCode, params);
		HttpParams httpParams = new HttpParams();
		httpParams.put("uid", UserSession.userInfo.uid);
		// Codes 0-2 share the thread-list parameters. A chosen type overrides the sort, since type
		// filtering and the sort both use the "filter" key.
		if (requestCode != 3 && requestCode != 4) {
			httpParams.put("fid", forumId);
			if (!TextUtils.isEmpty(typeId)) {
				httpParams.put("filter", "type");
				httpParams.put("typeid", typeId);
			} else {
				// sortType is an index into sortLabels. With digest support the labels are new,
				// last reply, digest, hot (0-3). Without it, hot is index 2, so case 2 checks
				// isDigestOnly, and sortType 3 exists only when four labels are listed.
				switch (sortType) {
				case 0:
					httpParams.put("filter", "tid");
					break;
				case 1:
					httpParams.put("filter", "lastpost");
					break;
				case 2:
					/* 无精华选项时第三项为热门 */
					if (isDigestOnly) {
						httpParams.put("filter", "digest");
						break;
					}
					httpParams.put("filter", "heats");
					break;
				case 3:
					httpParams.put("filter", "heats");
					break;
				default:
					httpParams.put("filter", "tid");
					break;
				}
			}
			httpParams.put("limit", "20");
			switch (requestCode) {
			case 0:
				// onLoadSuccess and onLoadFailed act as the first-page and next-page senders; each
				// adds its own page number.
				onLoadSuccess(new Object[] { httpParams });
				break;
			case 1:
				onLoadFailed(httpParams);
				break;
			case 2:
				// Pull-to-refresh is dropped while a first or next page is loading; only the
				// refresh indicator is closed.
				if (!loadingFlags[0] && !loadingFlags[1]) {
					loadingFlags[2] = true;
					httpParams.put("page", "1");
					this.httpRequest.sendRequest(
							"http://app.medforum.example/zlzs/v6/med/threadlist",
							httpParams, requestCallback, 2);
					break;
				}
				onRefreshComplete(refreshListView);
				break;
			default:
				break;
			}
		} else if (requestCode == 3) {
			// The action follows the state shown now; isCollected is flipped only when the
			// response succeeds.
			if (isCollected) {
				httpParams.put("action", "remove");
			} else {
				httpParams.put("action", "add");
			}
			httpParams.put("fid", forumId);
			loadingFlags[requestCode] = true;
			this.httpRequest.sendRequest(
					"http://app.medforum.example/zlzs/v6/med/collect",
					httpParams, requestCallback, 3);
		} else if (requestCode == 4) {
			// The banner request carries only uid and sort, no forum id.
			httpParams.put("sort", "1");
			loadingFlags[requestCode] = true;
			this.httpRequest.sendRequest(
					"http://app.medforum.example/zlzs/v6/med/advertise",
					httpParams, requestCallback, 4);
		}
	}

	/* 列表滚动到底部时自动加载更多 */
	@Override
	public final void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount) {
		super.onListScroll(view, firstVisibleItem, visibleItemCount);
		// The list includes a header view, so the row after the last visible one is compared with
		// the last thread index. Auto-loading needs all three list-load flags to be clear.
		if (firstVisibleItem + visibleItemCount >= threadList.size() - 1) {
			// Example: with 20 threads the list has 21 rows; firstVisibleItem 12 with 7 visible
			// gives 19, which meets 20 - 1 and triggers a load. When hasMore is true only the
			// end-of-list state is shown.
			if (hasMore) {
				setLoadState(3, -1);
			} else if (!loadingFlags[0] && !loadingFlags[1]
					&& !loadingFlags[2]) {
				setLoadState(1, -1);
				onDataLoaded(1, new Object[0]);
			}
		}
	}

	/* 列表项点击事件 */
	@Override
	public final void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onListItemClick(parent, view, position, id);

		// Row 0 is the header, so row n maps to adapter item n-1; row 1 opens the first thread.
		// Positions past threadList.size() are ignored.
		if (position > 0 && position <= threadList.size()) {
			ThreadItemBean item = (ThreadItemBean) listAdapter
					.getItem(position - 1);
			Intent intent = new Intent(this, LuntanDetailActivity.class);
			intent.putExtra("tid", item.tid);
			startActivity(intent);
			ActivityUtils.playOpenAnimation(this);
		}
	}

	/**
	 * 论坛Banner点击回调方法
	 */
	@Override
	public final void onBannerClick(BannerItemBean banner) {

		// banner.type chooses the target: 1 opens a thread and 2 a topic, both with link as the
		// tid; 3 opens link in the web view under the banner title. Other types and empty links do
		// nothing.
		switch (banner.type) {
		case 1:
			if (!TextUtils.isEmpty(banner.link)) {
				Intent customerIntent = new Intent(this, LuntanDetailActivity.class);
				customerIntent.putExtra("tid", banner.link);
				startActivity(customerIntent);
				ActivityUtils.playOpenAnimation(this);
			}
			break;
		case 2:
			if (!TextUtils.isEmpty(banner.link)) {
				Intent startIntent;
				startIntent = new Intent(this, TopicDetailActivity.class);
				startIntent.putExtra("tid", banner.link);
				startActivity(startIntent);
				ActivityUtils.playOpenAnimation(this);
			}
			break;
		case 3:
			if (!TextUtils.isEmpty(banner.link)) {
				Intent intent = new Intent(this, CommonWebViewActivity.class);
				intent.putExtra("url", banner.link);
				intent.putExtra("title", banner.title);
				startActivity(intent);
				ActivityUtils.playOpenAnimation(this);
			}
			break;

		default:
			break;
		}
	}

	/* 加载第一页列表数据 */
	@Override
	public final void onLoadSuccess(Object... params) {

		// While a first page or next page is already loading, the reload waits for its answer
		// (pendingReload), so taps in between send one request more. page and hasMore are reset,
		// so paging starts over.
		if (!loadingFlags[0] && !loadingFlags[1]) {
			loadingFlags[0] = true;
			HttpParams httpParams = (HttpParams) params[0];
			hasMore = false;
			page = 1;
			httpParams.put("page", String.valueOf(page));
			// Only the first-page load shows the full loading view; next-page loads show their
			// progress through setLoadState instead.
			showLoading();
			httpRequest.sendRequest(
					"http://app.medforum.example/zlzs/v6/med/threadlist",
					httpParams, requestCallback, 0);
		} else {
			pendingReload = true;
		}
	}

	/* 读取Intent参数并初始化适配器 */
	@Override
	public final void onInitView() {
		super.onInitView();

		Intent intent = getIntent();
		// fid keys every thread-list and collect request and the logo URL; is_collect is only the
		// starting collect state until the forum detail arrives.
		forumId = intent.getStringExtra("fid");
		isCollected = intent.getBooleanExtra("is_collect", false);
		// The adapter wraps threadList itself, so appending to the list and notifying is enough to
		// show a new page.
		listAdapter = new ThreadListAdapter(this, threadList);
		imageLoader = ImageLoaderManager.getInstance(this).getImageLoader(
				"img_small");
	}

	/* 列表基本信息加载完毕回调 */
	@Override
	public final void onShowMessage(String response) {

		try {
			onRefreshComplete(refreshListView);
			// The list is emptied and the adapter rebuilt. The same path serves the first page, a
			// type change and pull-to-refresh (via onRefreshMessage), so it never appends. On a parse
			// error the emptied list is shown and the loading view is hidden.
			threadList.clear();
			ForumDataRequest forumManager = ForumDataRequest.getInstance();
			ForumDetailBean bean = forumManager.parseForumDetail(response);
			// The server's collect and digest flags replace the intent value and decide which sort
			// labels are built below.
			isCollected = bean.collected;
			isDigestOnly = bean.hasDigest;
			setCollectState(isCollected);
			titleTextView.setText(bean.forumName);
			// The create-post button stays hidden from onInitData until a forum detail has loaded.
			rightButton.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(bean.moderator)) {
				moderatorTextView.setText(getString(R.string.luntan_topic_owner)
						+ bean.moderator);
			} else {
				// INVISIBLE keeps the moderator line's space, while an empty introduction below is
				// removed with GONE.
				moderatorTextView.setVisibility(View.INVISIBLE);
			}

			String replyStr = getString(R.string.luntan_reply_and_today_reply);
			String all = bean.replyCount;
			String today = bean.todayReplyCount;
			// Renders label, total and today's count as "total/today", with the total in orange
			// and today in blue; totals 1200 and 35 show as 1200/35.
			replyNumTextView.setText(Html.fromHtml(replyStr
					+ "<font color=\"#ff7800\">" + all
					+ "</font>/<font color=\"#3991d0\">" + today + "</font>"));

			String themeStr = getString(R.string.luntan_topic_and_today_topic);
			all = bean.topicCount;
			today = bean.todayTopicCount;
			themeNumTextView.setText(Html.fromHtml(themeStr
					+ "<font color=\"#ff7800\">" + all
					+ "</font>/<font color=\"#3991d0\">" + today + "</font>"));

			if (forumId != null) {
				// The logo URL is built from the forum id alone; without an id the default image
				// is set directly.
				imageLoader.displayImage(logoImageView,
						"http://img.medforum.example/img/zlzs/" + forumId
								+ ".jpg", R.drawable.ic_default_img_big);
			} else {
				logoImageView.setImageResource(R.drawable.ic_default_img_big);
			}

			if (!TextUtils.isEmpty(bean.introduction)) {
				introductionTextView.setText(Html.fromHtml(bean.introduction));
			} else {
				introductionTextView.setVisibility(View.GONE);
			}

			// Rebuilt on every response because hasDigest decides the list: 4 entries with digest,
			// 3 without, in the same order as onDataLoaded's sort switch.
			sortLabels = new ArrayList<String>();
			sortLabels.add("最新发表");
			sortLabels.add("最后回复");
			if (isDigestOnly) {
				sortLabels.add("只看精华");
			}
			sortLabels.add("只看热门");

			// Radio buttons are built once, so a later refresh or type reload does not recreate
			// them and reset the checked type to "all".
			if (!typeListLoaded) {
				showThreadTypes(bean.threadTypes);
				typeListLoaded = true;
			}
			markNoMorePages(bean.threads);
			threadList.addAll(bean.threads);
			// A new adapter is set on each full load, and later next-page appends notify this one.
			listAdapter = new ThreadListAdapter(this, threadList);
			listView.setAdapter(listAdapter);
			hideLoading();

		} catch (Exception e) {
			e.printStackTrace();
			listAdapter.notifyDataSetChanged();
			hideLoading();
		}
	}

	/* 返回数据成功 */
	@Override
	protected final void onResponseSuccess(String response, int requestCode) {
		super.onResponseSuccess(response, requestCode);
		// A first- or next-page response that arrived after a type or sort change is thrown away,
		// and a fresh first page is asked for.
		if (pendingReload && requestCode < 2) {
			pendingReload = false;
			onDataLoaded(0, new Object[0]);
			return;
		}
		switch (requestCode) {
		case 0:

			try {
				// The list stays hidden from onLoadData until the first page arrives.
				refreshListView.setVisibility(View.VISIBLE);
				onShowMessage(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1:

			try {
				onLoadEmpty(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 2:
			try {
				onRefreshMessage(response);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;

		case 3:

			try {
				// A successful collect request flips the local state and the button image to
				// match.
				if (isCollected) {
					showToast(R.string.collect_cancel_success);
					isCollected = false;
				} else {
					showToast(R.string.collect_success);
					isCollected = true;
				}
				setCollectState(isCollected);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;

		case 4:

			try {
				headerBannerLayout.setVisibility(View.VISIBLE);
				int width = ScreenUtils.getInstance(this).screenWidth;
				// Height keeps a 640:220 ratio to the screen width; 1080 px wide gives
				// 1080*220/640 = 371.25, cut to 371.
				int bannerHeight = (int) (width * 220.0F / 640.0F);
				headerBannerLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
				// The pager fills the resized banner layout.
				titleViewPager
						.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT));
				BannerParser bannerManager = BannerParser.getInstance();
				List<BannerItemBean> banners = bannerManager.parseBanners(response);
				ThreadBannerAdapter adapter = new ThreadBannerAdapter(this,
						banners, this);
				titleViewPager.setAdapter(adapter);

				// The indicator is set only for a non-empty list, but auto-advance starts either
				// way; BannerHandler skips the page change while the count is 0.
				if (banners.size() > 0) {
					headerIndicator.setCount(banners.size());
					headerIndicator.setSelectedPosition(0);
				}
				// Starts the 3-second loop in BannerHandler, which reposts itself until onDestroy
				// removes message 0.
				bannerHandler.sendEmptyMessageDelayed(0, 3000);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public final void onLoadFailed(Object... params) {
		// Sends the next-page thread request (code 1) built by onDataLoaded. It does nothing while
		// a first or next page is loading, and unlike onLoadSuccess it queues no retry.
		if (!loadingFlags[0] && !loadingFlags[1]) {
			loadingFlags[1] = true;
			HttpParams httpParams = (HttpParams) params[0];
			// page is raised before sending. If the load fails, onNetworkError lowers it, so the
			// next request asks for the same page again.
			page++;
			httpParams.put("page", String.valueOf(page));
			httpRequest.sendRequest(
					"http://app.medforum.example/zlzs/v6/med/threadlist",
					httpParams, requestCallback, 1);
		}
	}

	/**
	 * 初始化页面数据
	 */
	@Override
	public final void onInitData() {
		super.onInitData();

		// The title text also opens the sort menu: it starts on the first sort label with a down
		// arrow, and onClick handles title_tv_text.
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText(R.string.luntan_iiyi_create_post);
		rightButton.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_arrows_down);
		/* 设置drawable宽高 */
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		titleText.setCompoundDrawables(null, null, drawable, null);
		titleText.setText("最新发表");
		titleText.setOnClickListener(this);
	}

	/* 加载更多数据返回后追加到列表 */
	@Override
	public final void onLoadEmpty(String response) {

		try {
			ForumDataRequest forumManager = ForumDataRequest.getInstance();
			// Appends the next page to the list the adapter already holds, after checking whether
			// it is the last page.
			ForumDetailBean bean = forumManager.parseForumDetail(response);
			markNoMorePages(bean.threads);
			threadList.addAll(bean.threads);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public final void onRefreshData(Object... params) {
		// Pull-to-refresh uses request code 2, which reloads page 1 without the full loading view.
		onDataLoaded(2, new Object[0]);
	}

	/* 加载页面内容布局 */
	@Override
	public final void onLoadData() {
		super.onLoadData();

		refreshListView = (PullToRefreshListView) findViewById(R.id.activity_common_refresh_listview_layout_lv);
		// Hidden until the first page succeeds in onResponseSuccess, so the loading or error view
		// shows alone.
		refreshListView.setVisibility(View.GONE);
		refreshListView.setBackgroundResource(R.color.color_e1e1e1);
		setupRefreshList(refreshListView);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.view_luntan_list_header_layout, null);
		headerIndicator = (PositionIndicator) headerView
				.findViewById(R.id.view_luntan_list_header_layout_lht_indicator);
		headerIndicator.setIcons();
		logoImageView = (ImageView) headerView
				.findViewById(R.id.view_luntan_list_header_layout_logo_iv);
		collectButton = (Button) headerView
				.findViewById(R.id.view_luntan_list_header_layout_collect_btn);
		collectButton.setOnClickListener(this);
		titleTextView = (TextView) headerView
				.findViewById(R.id.view_luntan_list_header_layout_title_tv);
		themeNumTextView = (TextView) headerView
				.findViewById(R.id.view_luntan_list_header_layout_theme_num_tv);
		replyNumTextView = (TextView) headerView
				.findViewById(R.id.view_luntan_list_header_layout_replay_num_tv);

		headerBannerLayout = (RelativeLayout) headerView
				.findViewById(R.id.view_luntan_list_header_layout_lht_rl);
		introductionTextView = (TextView) headerView
				.findViewById(R.id.view_luntan_list_header_layout_introduction_tv);
		moderatorTextView = (TextView) headerView
				.findViewById(R.id.view_luntan_list_header_layout_banzhu_tv);
		titleViewPager = (ViewPager) headerView
				.findViewById(R.id.view_luntan_list_header_title_viewpager);
		titleViewPager.setOnPageChangeListener(new BannerPageChangeListener(this));
		
		titleScrollView = (HorizontalScrollView) headerView
				.findViewById(R.id.view_luntan_list_header_tilte_scroll);
		this.titleRadioGroup = ((RadioGroup) this.headerView
				.findViewById(R.id.view_luntan_list_header_title_liner));
		// Shows the intent's collect state until the server's value arrives.
		setCollectState(isCollected);
		listView.setDivider(null);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen_10));
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		listView.addHeaderView(headerView);
		listView.setAdapter(listAdapter);
		this.popupListView = ((ListView) findViewById(R.id.view_luntan_list_pop_layout_lv));
		// Choosing a sort sets sortType and reloads the first page; the touch that made the choice
		// has already started the menu's hide animation in dispatchTouchEvent.
		popupListView.setOnItemClickListener(new SortItemClickListener(this));
	}

	/* 论坛帖子列表刷新数据 */
	@Override
	public final void onRefreshMessage(String response) {
		super.onRefreshMessage(response);
		// Paging restarts at page 1 before the response is rendered as a full first page.
		page = 1;
		hasMore = false;
		onShowMessage(response);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// popupShowing is true only while a slide animation runs, so nothing happens until the
		// menu has finished sliding in.
		if (popupListView.getVisibility() == View.VISIBLE
				&& event.getAction() == MotionEvent.ACTION_UP
				&& popupShowing == false) {
			Rect localRect = new Rect();
			leftButton.getHitRect(localRect);

			// A tap on the back button passes through without hiding the menu.
			if (localRect
					.contains((int) event.getX(), (int) event.getY())) {
				return super.dispatchTouchEvent(event);
			}
			// Slides up by four 40dp rows plus 20 px; at 3x density 40dp is 120 px, so toYDelta is
			// -500. The event is still dispatched below, so a tap on a menu item also selects it.
			slideView(0, -4 * (int) getResources().getDimension(
					R.dimen.dimen_40dp) - 20, popupListView, false);
			popupShowing = true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 加载更多
	 */
	@Override
	public final void onLoadMore() {
		// page was stepped back in onNetworkError, so the increment in onLoadFailed asks for the
		// same page again. For example, if page 3 failed, page went to 2 there and back to 3 in the request.
		setLoadState(1, -1);
		onDataLoaded(1, new Object[0]);
	}

	/* 发帖返回后刷新列表 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the create-post screen started in onClick; a successful post refreshes
		// page 1.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			onDataLoaded(2, new Object[0]);
		}
	}

	/* 主题分类改变 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Ids follow showThreadTypes. An id below threadTypes.size() picks a type, filters by
		// typeid and disables the sort menu. The id equal to size is "all": it clears typeId and
		// restores the current sort label and arrow.
		if (threadTypes != null && checkedId < threadTypes.size()) {
			typeId = threadTypes.get(checkedId).typeId;
			titleText.setText(threadTypes.get(checkedId).name);
			titleText.setCompoundDrawables(null, null, null, null);
			titleText.setClickable(false);
		} else if (threadTypes != null && checkedId == threadTypes.size()) {
			typeId = "";
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_arrows_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			titleText.setCompoundDrawables(null, null, drawable, null);
			titleText.setText(sortLabels.get(sortType));
			titleText.setClickable(true);
		}
		// Every change reloads the first page; during a load this becomes a pending reload.
		onDataLoaded(0, new Object[0]);
		View view = group.findViewById(checkedId);
		int left = view.getLeft();
		int right = view.getRight();
		int scrollx = titleScrollView.getScrollX();
		// Scrolls the type strip so the checked button is fully visible, using the screen width as
		// the visible span. Right edge 1300, screen 1080 and scrollX 0 give 220 > 0, so it scrolls
		// to 220.
		if (left - scrollx < 0) {
			titleScrollView.scrollTo(left, 0);
		} else if (right - (ScreenUtils.getInstance(this).screenWidth + scrollx) > 0) {
			titleScrollView.scrollTo(right
					- ScreenUtils.getInstance(this).screenWidth, 0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.title_btn_left:
			exitApp();
			break;
		case R.id.title_btn_right:
			Intent activity = new Intent(this, LuntanCreateTieziActivity.class);
			// The create-post screen gets the type list and forum id; request code 0 is matched in
			// onActivityResult.
			activity.putParcelableArrayListExtra("threadType", threadTypes);
			activity.putExtra("fid", forumId);
			startActivityForResult(activity, 0);
			ActivityUtils.playOpenAnimation(this);
			break;
		// Retries the first-page load from the network error view.
		case R.id.net_error_btn:
			onDataLoaded(0, new Object[0]);
			break;
		case R.id.view_luntan_list_header_layout_collect_btn:
			onDataLoaded(3, new Object[0]);
			break;
		case R.id.title_tv_text:
			// The sort labels come from onShowMessage, so a tap before the first forum detail is
			// ignored.
			if (popupListView == null || sortLabels == null
					|| sortLabels.size() == 0)
				return;
			// The adapter is rebuilt on each tap so the current sortType is highlighted.
			ExamCategoryAdapter adapter = new ExamCategoryAdapter(this,
					sortLabels, sortType);
			popupListView.setAdapter(adapter);
			// The show animation starts only when no slide is running; it moves the menu down from
			// four rows above into place.
			if (!popupShowing) {
				popupListView.setVisibility(View.VISIBLE);
				slideView((int) getResources().getDimension(
						R.dimen.dimen_40dp) * -4, 0, popupListView, true);
				popupShowing = true;
			}
			break;
		default:
			break;
		}
	}

	/* 首次进入创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_common_refresh_listview_layout);
		// Views must exist before the first-page (0) and banner (4) requests go out, since their
		// responses write into them.
		onLoadData();
		onDataLoaded(0, new Object[0]);
		onDataLoaded(4, new Object[0]);
	}

	/* 销毁 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops BannerHandler's self-reposting loop, which holds a strong reference to this
		// activity.
		bannerHandler.removeMessages(0);
	}

	/* OnResume状态 */
	@Override
	protected void onResume() {
		super.onResume();
		this.imageLoader.resume();
	}

	/**
	 * Banner每3秒翻到下一张，最后一张后回到第一张
	 */
	static final class BannerHandler extends Handler {
		private final LunTanListActivity activity;

		BannerHandler(LunTanListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A missing adapter counts as 0 banners.
			int count = activity.titleViewPager.getAdapter() == null ? 0 : activity.titleViewPager.getAdapter().getCount();
			if (count > 0) {
				// Wraps past the last banner: with 3 banners, index 2 goes to 0. bannerIndex is
				// set by BannerPageChangeListener, so manual swipes are followed.
				activity.titleViewPager.setCurrentItem((activity.bannerIndex + 1) % count);
			}
			// Reposts even with no banners, so the loop runs until onDestroy.
			sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Banner翻页时更新位置指示
	 */
	static final class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
		private final LunTanListActivity activity;

		BannerPageChangeListener(LunTanListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps BannerHandler's next step relative to the page the user swiped to.
			activity.bannerIndex = position;
			activity.headerIndicator.setSelectedPosition(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 选中一种排序（排序列表已由 dispatchTouchEvent 收起），按它重新加载
	 */
	static final class SortItemClickListener implements AdapterView.OnItemClickListener {
		private final LunTanListActivity activity;

		SortItemClickListener(LunTanListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes sortLabels and becomes the sortType read by onDataLoaded's filter
			// switch.
			activity.sortType = position;
			activity.titleText.setText(activity.sortLabels.get(position));
			activity.onDataLoaded(0, new Object[0]);
		}
	}

	/**
	 * 排序列表的弹出/收起动画结束：收起后隐藏，之后可再次弹出/收起
	 */
	static final class PopupAnimationListener implements Animation.AnimationListener {
		private final LunTanListActivity activity;
		private final boolean show;
		private final View view;

		PopupAnimationListener(LunTanListActivity activity, boolean show, View view) {
			this.activity = activity;
			this.show = show;
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!show) {
				// fillAfter left the view at the hidden offset; clearing the animation before GONE
				// resets it, so the next show starts from slideView's origin.
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
			// Ends the animating state in both directions, so dispatchTouchEvent and onClick can
			// start the next slide.
			activity.popupShowing = false;
		}
	}
}
