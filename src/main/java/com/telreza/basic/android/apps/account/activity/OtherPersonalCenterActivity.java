/*
 * Shows another doctor's profile page: a header with avatar, name, signature, a follow button and
 * up to five friend and fan thumbnails, above a pull-to-refresh list of that doctor's threads in
 * three tabs. Requests start in onDataLoaded by task ID and come back in onResponseSuccess or
 * onNetworkError by request type. Tasks 7 to 9 reuse request types 4 to 6, so first pages and
 * later pages share one response path. Each tab keeps its own accumulated list and page counter,
 * and the adapter shows allItems, which is rebuilt from the current tab's list whenever that tab's
 * page arrives. The profile response sets doctorInfo and then starts page 1 of the created tab,
 * and scroll paging waits until doctorInfo is set.
 */
package com.telreza.basic.android.apps.account.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.adapter.PersonalThreadAdapter;
import com.telreza.basic.android.apps.account.bean.CommonDoctorBean;
import com.telreza.basic.android.apps.account.bean.PersonalCenterBean;
import com.telreza.basic.android.apps.account.bean.ThreadBean;
import com.telreza.basic.android.apps.account.parser.ActiveDataParser;
import com.telreza.basic.android.apps.luntan.activity.LuntanDetailActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.util.ScreenUtils;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class OtherPersonalCenterActivity extends
		BaseZlzsRefreshListActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private TextView usernameText;
	private TextView officeText;

	private Button privateLetterBtn;
	private Button attentionBtn;
	private Button noticeBtn;
	private Button doctorFriendBtn;
	private Button fansBtn;

	private TextView privateLetterNumText;
	private TextView noticeNumText;

	private TextView signText;

	private LinearLayout friendLayout;
	private LinearLayout fansLayout;
	private RelativeLayout friendMoreLayout;
	private RelativeLayout fansMoreLayout;

	private ImageButton friendNextButton;
	private ImageButton fansNextButton;

	private RadioGroup changeGroup;
	RadioButton myCreateRadio;
	RadioButton myStoreRadio;
	RadioButton myReplyRadio;

	TextView emptyText;

	private PullToRefreshListView listView3;
	private View headerView;
	private ImageView headImg;
	private TextView friendCountText;
	private TextView fansCountText;
	/**
	 * Five avatar slots filled in layout order in onLoadData; showFooter and onClick index them 0
	 * to 4, so the view for slot i matches friends.get(i), and fansImgs matches fans the same way.
	 */
	private List<ImageView> doctorFriendImgs = new ArrayList<ImageView>();
	private List<ImageView> fansImgs = new ArrayList<ImageView>();
	private List<RelativeLayout> friendLayouts = new ArrayList<RelativeLayout>();
	/**
	 * Starts true and onInitView sets it false; onLoadData and showFooter branch on it to decide
	 * which header controls appear.
	 */
	private boolean isSelf = true;
	private String targetFid;
	private CommonDoctorBean doctorInfo;
	/**
	 * Set on every scroll to firstVisibleItem + visibleItemCount; onScrollStateChanged compares it
	 * with allItems to decide whether to fetch the next page.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Backing list handed to the adapter in onLoadData. It is cleared and refilled from a tab list
	 * rather than replaced, so the adapter keeps seeing the same list object.
	 */
	LinkedList<ThreadBean> allItems = new LinkedList<ThreadBean>();
	/**
	 * Accumulated pages per tab: themeItems for type build (tab 0), favoriteItems for focus (tab
	 * 1), commentItems for comment (tab 2); onItemClick reads these rather than allItems.
	 */
	LinkedList<ThreadBean> themeItems = new LinkedList<ThreadBean>();
	LinkedList<ThreadBean> favoriteItems = new LinkedList<ThreadBean>();
	LinkedList<ThreadBean> commentItems = new LinkedList<ThreadBean>();
	PersonalThreadAdapter adapter;
	/**
	 * Follow button backgrounds for the unfollowed and followed states, chosen by screen width in
	 * onLoadData and swapped by showFooter and the request type 2 response.
	 */
	private int attentionBg;
	private int attentionTrueBg;
	private boolean isFriend = false;
	private ImageLoader imageLoader;
	/**
	 * Selected tab, 0 to 2; the radio group listener changes it only after moveLineTo has used the
	 * old value.
	 */
	int currentTab = 0;
	/**
	 * Last page requested per tab. Each loader increments it before sending, so a reset to 0 makes
	 * the next request ask for page 1, and a failed request decrements it again.
	 */
	int themePage = 0;
	int favoritePage = 0;
	int commentPage = 0;
	private PersonalCenterBean personalInfo;
	private int moveLineOffset = 0;
	private ImageView moveLineImage;
	/**
	 * Indicator x positions for tabs 0, 1 and 2, indexed by tab number in moveLineTo.
	 */
	private List<Integer> lineOffsets = new ArrayList<Integer>();
	private int columnWidth;
	private int doubleColumnWidth;

	/**
	 * Set false after a response of 20 or more items, which lets onScrollStateChanged request the
	 * next page; set true after a short page or a null result, which stops scroll paging for that
	 * tab.
	 */
	boolean hasMoreThemes = false;
	boolean hasMoreFavorites = false;
	boolean hasMoreComments = false;

	/**
	 * The receiver finishes this activity when the close-friends-list action is broadcast;
	 * onCreate registers it and onDestroy unregisters it. Every open instance of this page
	 * registers its own, so one broadcast closes all of them.
	 */
	private IntentFilter closeFilter = new IntentFilter();
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Empties one list: 0, 1 and 2 select the tab lists, and any other value (callers pass -1)
	 * empties allItems, the list the adapter shows. The adapter is notified only when something
	 * was removed, so clearing an empty list causes no redraw.
	 */
	private void clearTabItems(int type) {
		switch (type) {
		case 0:
			hasMore = false;
			if (themeItems.size() > 0) {
				themeItems.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (favoriteItems.size() > 0) {
				favoriteItems.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (commentItems.size() > 0) {
				commentItems.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			if (allItems.size() > 0) {
				allItems.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Resets all three tabs to the normal color before coloring the given one, so exactly one tab
	 * is highlighted whatever was highlighted before.
	 */
	private void setTabTextColor(RadioButton checkedButton) {
		myCreateRadio.setTextColor(getResources().getColor(R.color.color_333333));
		myStoreRadio.setTextColor(getResources().getColor(R.color.color_333333));
		myReplyRadio.setTextColor(getResources().getColor(R.color.color_333333));
		checkedButton.setTextColor(getResources().getColor(R.color.color_2173ae));
	}

	@Override
	public void onInitData() {
		rightButton.setBackgroundResource(R.drawable.selector_btn_go_to_home);
		titleText.setText(getResources().getString(
				R.string.personal_center_page));
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onInitView() {
		// The fid extra names the doctor this page shows; openProfile passes it when opening
		// another profile, and every request sends it as the target.
		targetFid = getIntent().getStringExtra("fid");
		isSelf = false;
	}

	/** 任务4 加载发帖数据 */
	private void loadBuildThreads(boolean showWaiting) {
		// loadingFlags[4] blocks a second created-thread request while one is pending. Tasks 4 and
		// 7 both land here and both send request type 4, so the response handler cannot tell
		// whether the spinner was shown.
		if (!loadingFlags[4]) {
			loadingFlags[4] = true;
			if (showWaiting) {
				showLoading();
			}
			// The counter rises before the request; onNetworkError case 4 rolls it back so the
			// same page is requested again.
			themePage++;
			HttpParams params = new HttpParams();
			params.put("fid", targetFid);
			params.put("uid", UserSession.userInfo.uid);
			params.put("type", "build");
			params.put("page", "" + themePage);
			// The server is asked for 20 items; the response handler treats fewer than 20 as the
			// last page.
			params.put("limit", "20");
			httpRequest.get("http://api.example/zlzs/v6/med/mythreads",
					params, requestCallback, 4);
		}
	}

	/** 任务5 加载收藏数据 */
	private void loadFocusThreads(boolean showWaiting) {
		// Same flow as loadBuildThreads, with the focus type, flag 5, favoritePage and request
		// type 5.
		if (!loadingFlags[5]) {
			loadingFlags[5] = true;
			if (showWaiting) {
				showLoading();
			}
			favoritePage++;
			HttpParams params = new HttpParams();
			params.put("fid", targetFid);
			params.put("uid", UserSession.userInfo.uid);
			params.put("type", "focus");
			params.put("page", "" + favoritePage);
			params.put("limit", "20");
			httpRequest.get("http://api.example/zlzs/v6/med/mythreads",
					params, requestCallback, 5);
		}
	}

	/** 任务6 加载回复数据 */
	private void loadCommentThreads(boolean showWaiting) {
		// Same flow as loadBuildThreads, with the comment type, flag 6, commentPage and request
		// type 6.
		if (!loadingFlags[6]) {
			loadingFlags[6] = true;
			if (showWaiting) {
				showLoading();
			}
			commentPage++;
			HttpParams params = new HttpParams();
			params.put("fid", targetFid);
			params.put("uid", UserSession.userInfo.uid);
			params.put("type", "comment");
			params.put("page", "" + commentPage);
			params.put("limit", "20");
			httpRequest.get("http://api.example/zlzs/v6/med/mythreads",
					params, requestCallback, 6);
		}
	}

	/**
	 * 打开医友或粉丝的个人页面
	 */
	@SuppressLint("NewApi")
	private void openProfile(String fid) {
		// Does nothing when not logged in. Another doctor's fid opens a new instance of this
		// activity for that doctor. The current user's own fid goes to the home tab screen
		// instead, and only once this page's profile has loaded.
		if (UserSession.loggedIn) {
			if (!UserSession.userInfo.uid.equals(fid)) {
				// 进入别人的个人资料页
				Intent intent = new Intent(OtherPersonalCenterActivity.this,
						OtherPersonalCenterActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("fid", fid);
				startActivity(intent);
				ActivityUtils.applyTransition(OtherPersonalCenterActivity.this);
			} else {
				if (doctorInfo != null) {
					// 进入自己的个人资料页
					startActivity(new Intent(
							OtherPersonalCenterActivity.this,
							HomeTabActivity.class));
					AppUtils.switchTab(getApplicationContext(), "TabYingYong");
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		}
	}

	/**
	 * Turns a task ID into a request. 0 and 3 fetch profile data. 2 posts a follow or unfollow
	 * with params[0] as the fid and params[1] as a Boolean add flag. 4 to 6 load a tab's page with
	 * the spinner, and 7 to 9 do the same without it; callers use 7 to 9 for next pages.
	 */
	@Override
	public void onDataLoaded(int taskID, Object... params) {
		super.onDataLoaded(taskID, params);
		switch (taskID) {
		case 0:
			// 任务0 加载个人中心信息
			if (!loadingFlags[0]) {
				loadingFlags[0] = true;
				showLoading();
				// currentPage is incremented but not sent with this request; task 3 resets it to 0
				// first.
				currentPage++;
				HttpParams httpParams = new HttpParams();
				httpParams.put("fid", targetFid);
				httpParams.put("uid", UserSession.userInfo.uid);
				httpParams.put("limit", "10");
				httpRequest.post("http://api.example/zlzs/v6/home/index/", httpParams,
						requestCallback, 0);
			}
			break;
		case 2: {
			// 任务2 向当前用户添加或取消关注
			String fid = params[0].toString();
			// onClick passes targetFid and a Boolean; a missing or non-Boolean second argument
			// would throw here.
			boolean isAdd = (Boolean) params[1];
			// The flag is set without being tested first, so each tap sends its own request.
			loadingFlags[2] = true;
			showLoading();
			HttpParams httpParams = new HttpParams();
			if (isAdd) {
				httpParams.put("op", "add");
			} else {
				httpParams.put("op", "del");
			}
			httpParams.put("fid", fid);
			httpParams.put("uid", UserSession.userInfo.uid);
			httpRequest.post("http://api.example/zlzs/v6/home/attention/", httpParams,
					requestCallback, 2);
			break;
		}
		case 3:
			// 任务3 刷新数据
			if (!loadingFlags[3]) {
				loadingFlags[3] = true;
				showLoading();
				// A refresh restarts currentPage from 0 and clears hasMore before the request goes
				// out.
				currentPage = 0;
				hasMore = false;
				currentPage++;
				HttpParams httpParams = new HttpParams();
				httpParams.put("fid", targetFid);
				httpParams.put("uid", UserSession.userInfo.uid);
				httpParams.put("limit", "10");
				httpRequest.post("http://api.example/zlzs/v6/home/index/", httpParams,
						requestCallback, 3);
			}
			break;
		// 4 to 6 show the waiting spinner and 7 to 9 do not; each pair calls the same loader, so
		// the pair shares one flag and one page counter.
		case 4:
			loadBuildThreads(true);
			break;
		case 5:
			loadFocusThreads(true);
			break;
		case 6:
			loadCommentThreads(true);
			break;
		case 7:
			loadBuildThreads(false);
			break;
		case 8:
			loadFocusThreads(false);
			break;
		case 9:
			loadCommentThreads(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the first profile response. It parses the result into personalInfo, fills the header
	 * through showFooter, and then starts page 1 of the created tab with task 4. Any exception, a
	 * failed parse included, is printed, and then the header stays as it was and no thread load
	 * starts.
	 */
	@Override
	public void onShowMessage(String result) {
		super.onShowMessage(result);
		try {
			ActiveDataParser.getInstance();
			personalInfo = ActiveDataParser.parsePersonalCenter(result);
			showFooter();
			// 启动加载第一页发贴数据
			onDataLoaded(4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every successful response first shows the list and background, hides the empty hint and ends
	 * any pull-to-refresh animation, and then branches on request type; tasks 7 to 9 arrive here
	 * as 4 to 6.
	 */
	@Override
	protected void onResponseSuccess(String response, int requestType) {
		super.onResponseSuccess(response, requestType);
		findViewById(R.id.activity_personal_page_layout_iv_bg).setVisibility(
				View.VISIBLE);
		listView3.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		listView3.onRefreshComplete();
		switch (requestType) {
		case 0:
			onShowMessage(response);
			break;
		case 1:
			onLoadMoreMessage(response);
			break;
		case 2:
			// isFriend still holds the state from before the request, so a success flips it and
			// doctorInfo.isFriend together and swaps the button background.
			if (!isFriend) {
				showToast(R.string.add_attention_success);
				doctorInfo.isFriend = 1;
				isFriend = true;
				attentionBtn.setBackgroundResource(attentionTrueBg);
				showToast("关注成功");
			} else {
				showToast(R.string.cancel_attention_success);
				doctorInfo.isFriend = 0;
				isFriend = false;
				attentionBtn.setBackgroundResource(attentionBg);
				showToast("取消关注成功");
			}
			break;
		case 3:
			onRefreshMessage(response);
			updateListViewTime(listView3);
			break;
		case 4:
			// Page 1 means a fresh load after a tab switch, a refresh or the first profile load,
			// so this tab's earlier pages are dropped before the new items are added.
			if (themePage == 1) {
				clearTabItems(0);
			}
			try {
				ActiveDataParser.getInstance();
				List<ThreadBean> items = ActiveDataParser.parseThreads(response);
				// A page of 20 or more, matching the "limit" sent, leaves further pages loadable;
				// a shorter or null result marks the list finished and hides the footer. With a
				// null result, the addAll below is skipped.
				if (items != null && items.size() >= 20) {
					hasMoreThemes = false;
				} else {
					hasMoreThemes = true;
					hideFooter();
				}
				if (items != null) themeItems.addAll(items);
				// Only the visible tab is copied into allItems; a response for any other tab only
				// grows that tab's own list. For example, switching to tab 1 while a tab 0 page is
				// in flight leaves allItems showing tab 1.
				if (currentTab == 0) {
					clearTabItems(-1);
					allItems.addAll(themeItems);
					adapter.notifyDataSetChanged();
				}
				// When the adapter has no rows, the empty hint for created threads, with its icon,
				// is shown inside the header.
				if (adapter.isEmpty()) {
					showEmptyHint(R.string.luntan_theme_no_create,
							R.drawable.ic_luntan_no_create_theme);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					emptyText.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				showToast(R.string.data_maintaining);
				e.printStackTrace();
			}
			break;
		case 5:
			// Same handling as case 4, for the favorites tab (1) and favoritePage.
			if (favoritePage == 1) {
				clearTabItems(1);
			}
			try {
				ActiveDataParser.getInstance();
				List<ThreadBean> items = ActiveDataParser.parseThreads(response);
				if (items != null && items.size() >= 20) {
					hasMoreFavorites = false;
				} else {
					hasMoreFavorites = true;
					hideFooter();
				}
				if (items != null) favoriteItems.addAll(items);
				if (currentTab == 1) {
					clearTabItems(-1);
					allItems.addAll(favoriteItems);
					adapter.notifyDataSetChanged();
				}
				if (adapter.isEmpty()) {
					showEmptyHint(R.string.luntan_theme_no_favorite,
							R.drawable.ic_luntan_no_favorite_theme);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					emptyText.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				showToast(R.string.data_maintaining);
				e.printStackTrace();
			}
			break;
		case 6:
			// Same handling as case 4, for the replies tab (2), parsed with parseCommentThreads;
			// onItemClick opens these rows by replyTid.
			if (commentPage == 1) {
				clearTabItems(2);
			}
			try {
				ActiveDataParser.getInstance();
				List<ThreadBean> items = ActiveDataParser.parseCommentThreads(response);
				if (items != null && items.size() >= 20) {
					hasMoreComments = false;
				} else {
					hasMoreComments = true;
					hideFooter();
				}
				if (items != null) commentItems.addAll(items);
				if (currentTab == 2) {
					clearTabItems(-1);
					allItems.addAll(commentItems);
					adapter.notifyDataSetChanged();
				}
				if (adapter.isEmpty()) {
					showEmptyHint(R.string.luntan_theme_no_comment,
							R.drawable.ic_luntan_no_comment_theme);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					emptyText.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				showToast(R.string.data_maintaining);
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the drawable above the text of emptyText. setBounds with the drawable's minimum size is
	 * needed because setCompoundDrawables draws a drawable only if its bounds are already set.
	 */
	private void showEmptyHint(int flag, int picFlag) {
		Drawable draw = getResources().getDrawable(picFlag);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		emptyText.setCompoundDrawables(null, draw, null, null);
		emptyText.setText(flag);
	}

	/**
	 * Handles a pull-to-refresh (task 3) response. It reparses the profile, refills the header,
	 * empties allItems and reloads page 1 of the current tab only. The other tabs keep their lists
	 * until their own page 1 arrives and clears them.
	 */
	@Override
	public void onRefreshMessage(String result) {
		super.onRefreshMessage(result);
		try {
			// 解析用户个人中心信息
			ActiveDataParser.getInstance();
			personalInfo = ActiveDataParser.parsePersonalCenter(result);
			showFooter();

			// 刷新列表
			allItems.clear();

			// 刷新当前tab中的主题列表
			switch (currentTab) {
			case 0:
				// Resetting the counter to 0 makes the loader send page 1, which the response
				// handler treats as a fresh list.
				themePage = 0;
				onDataLoaded(4);
				break;
			case 1:
				favoritePage = 0;
				onDataLoaded(5);
				break;
			case 2:
				commentPage = 0;
				onDataLoaded(6);
				break;
			default:
				break;
			}

			// Redraws the now empty list at once; rows return when the page 1 response copies the
			// tab list into allItems.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the next page of the current tab through tasks 7 to 9, which show no spinner.
	 */
	@Override
	public void onLoadMore() {
		// 加载下一页当前tab中的主题列表
		switch (currentTab) {
		case 0:
			onDataLoaded(7);
			break;
		case 1:
			onDataLoaded(8);
			break;
		case 2:
			onDataLoaded(9);
			break;
		default:
			break;
		}
		setLoadState(1, -1);
	}

	/**
	 * Undoes the state each request changed, so the same call can be retried.
	 */
	@Override
	public void onNetworkError(int errorCode, int requestType) {
		hideLoading();
		switch (requestType) {
		case 0:
			listView3.onRefreshComplete();
			// With no profile loaded there is nothing to show, so the full error view appears, and
			// its net_error_btn reissues task 0. Once a profile has loaded, only a toast is shown.
			if (doctorInfo == null) {
				showNetError(errorCode);
			} else {
				showNetErrorToast(errorCode);
			}
			break;
		case 1:
			currentPage--;
			setLoadState(2, -1);
			break;
		case 2:
			showNetErrorToast(errorCode);
			break;
		case 3:
			listView3.onRefreshComplete();
			showNetErrorToast(errorCode);
			break;
		case 4:
			// If the tab already lists items, the failure goes through the load state, and
			// otherwise through a toast. Either way the counter drops by one: a failed page 3
			// leaves themePage at 2, so the next scroll asks for page 3 again.
			if (themeItems != null && themeItems.size() != 0) {
				setLoadState(2, -1);
			} else {
				showNetErrorToast(errorCode);
			}
			themePage--;
			break;
		case 5:
			if (favoriteItems != null && favoriteItems.size() != 0) {
				setLoadState(2, -1);
			} else {
				showNetErrorToast(errorCode);
			}
			favoritePage--;
			break;
		case 6:
			if (commentItems != null && commentItems.size() != 0) {
				setLoadState(2, -1);
			} else {
				showNetErrorToast(errorCode);
			}
			commentPage--;
			break;
		default:
			break;
		}
	}

	/** 填充列表头部的用户信息 */
	private void showFooter() {
		// doctorInfo is set here from each profile response; clicks, scroll paging and openProfile
		// check it for null before acting.
		doctorInfo = personalInfo.doctor;
		if (doctorInfo != null) {
			if (!TextUtils.isEmpty(doctorInfo.head_pic)) {
				imageLoader.display(headImg, doctorInfo.head_pic,
						R.drawable.ic_detault_doctor_big_img);
			}
			if (!TextUtils.isEmpty(doctorInfo.showname)) {
				usernameText.setText(doctorInfo.showname);
			}
			// A certification status of 1 adds a badge to the right of the name, and any other
			// value removes it, so a refreshed header does not keep an old badge.
			if (doctorInfo.status_certification == 1) {
				Drawable draw = getResources().getDrawable(R.drawable.ic_renzheng);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				usernameText.setCompoundDrawablePadding(15);
				usernameText.setCompoundDrawables(null, null, draw, null);
			} else {
				usernameText.setCompoundDrawablePadding(0);
				usernameText.setCompoundDrawables(null, null, null, null);
			}
			officeText.setText(doctorInfo.profession+"  "+doctorInfo.office);
			// A server value of 0 means not followed, and any other value means followed.
			if (doctorInfo.isFriend == 0) {
				isFriend = false;
				attentionBtn.setBackgroundResource(attentionBg);
			} else {
				attentionBtn.setBackgroundResource(attentionTrueBg);
				isFriend = true;
			}
			if (!TextUtils.isEmpty(doctorInfo.signature)) {
				signText.setText("个性签名 : " + doctorInfo.signature);
			} else {
				signText.setText("个性签名 : 无。");
			}
			// Friend and fan counts and thumbnails are filled only when isSelf is false.
			if (!isSelf) {
				if (!TextUtils.isEmpty(doctorInfo.digitInfo.friendNum + "")) {
					friendCountText.setText("TA的医友（" + doctorInfo.digitInfo.friendNum
							+ "）");
				} else {
					friendCountText.setText("TA的医友（）");
				}
				if (!TextUtils.isEmpty(doctorInfo.digitInfo.fansNum + "")) {
					fansCountText.setText("TA的粉丝（" + doctorInfo.digitInfo.fansNum
							+ "）");
				} else {
					fansCountText.setText("TA的粉丝（）");
				}

				// 医友数据
				if (doctorInfo.friends != null) {
					if (doctorInfo.friends.size() > 0) {
						friendNextButton.setVisibility(View.VISIBLE);
						friendNextButton.setOnClickListener(this);
					} else {
						friendNextButton.setVisibility(View.INVISIBLE);
					}
					// Always walks five slots: the first friends.size() slots get avatars and the
					// rest become INVISIBLE, which keeps the row's spacing. For example, two
					// friends fill slots 0 and 1 and hide slots 2 to 4.
					for (int i = 0; i < 5; i++) {
						if (i < doctorInfo.friends.size()) {
							imageLoader.display(doctorFriendImgs.get(i),
									doctorInfo.friends.get(i).avatar,
									R.drawable.ic_detault_doctor_big_img);
							doctorFriendImgs.get(i).setOnClickListener(this);
						} else {
							doctorFriendImgs.get(i).setVisibility(View.INVISIBLE);
						}
					}
				}

				// 粉丝数据
				if (doctorInfo.fans != null) {
					if (doctorInfo.fans.size() > 0) {
						fansNextButton.setVisibility(View.VISIBLE);
						fansNextButton.setOnClickListener(this);
					} else {
						fansNextButton.setVisibility(View.INVISIBLE);
					}
					for (int i = 0; i < 5; i++) {
						if (i < doctorInfo.fans.size()) {
							imageLoader.display(fansImgs.get(i),
									doctorInfo.fans.get(i).avatar,
									R.drawable.ic_detault_doctor_big_img);
							fansImgs.get(i).setOnClickListener(this);
						} else {
							fansImgs.get(i).setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		} else {
			// Without a doctor object the whole header is hidden, tab bar included, since the tabs
			// live inside headerView.
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
	}

	/**
	 * Routes clicks from the title bar and the header. Each numbered friend or fan slot opens the
	 * profile at that index only when the list is long enough, which matches the slots showFooter
	 * filled.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			ActivityUtils.afterFinish(OtherPersonalCenterActivity.this);
			break;
		case R.id.title_btn_right:
			// 发送关闭好友列表的广播
			if (doctorInfo != null) {
				// The broadcast also reaches this activity's own receiver, so this page closes
				// along with every other open instance.
				sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_CLOSE_FRIENDS_LIST"));
			}
			break;
		case R.id.net_error_btn:
			onDataLoaded(0);
			break;
		case R.id.activity_personal_center_head_img:
			if (doctorInfo != null) {
				intent = new Intent(OtherPersonalCenterActivity.this,
						PersonalOtherDetailPageActivity.class);
				intent.putExtra("url", doctorInfo.head_pic);
				intent.putExtra("name", doctorInfo.showname);
				intent.putExtra("dept", doctorInfo.office);
				intent.putExtra("goodat", doctorInfo.goodAt);
				intent.putExtra("infor", doctorInfo.introduce);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.activity_personal_center_head_private_letter:
			// 如果登录，可以发私信，否则，跳转到登录页面
			if (UserSession.loggedIn && UserSession.userInfo != null) {
				if (doctorInfo != null) {
					intent = new Intent(OtherPersonalCenterActivity.this,
							PrivateMsgDetailActivity.class);
					intent.putExtra("fid", doctorInfo.uid);
					startActivity(intent);
					ActivityUtils.applyTransition(OtherPersonalCenterActivity.this);
				}
			} else {
				startActivity(new Intent(OtherPersonalCenterActivity.this,
						UserLoginActivity.class));
				ActivityUtils.applyTransition(OtherPersonalCenterActivity.this);
			}
			break;
		case R.id.activity_personal_center_head_attention:
			// doctorInfo不为空时，可以关注和取消关注
			if (doctorInfo != null) {
				if (isFriend) {
					onDataLoaded(2, targetFid, false);
				} else {
					onDataLoaded(2, targetFid, true);
				}
			}
			break;
		case R.id.activity_personal_center_head_doctor_friend_01:
			if (doctorInfo != null && doctorInfo.friends != null
					&& doctorInfo.friends.size() > 0) {
				openProfile(doctorInfo.friends.get(0).fid);
			}
			break;
		case R.id.activity_personal_center_head_doctor_friend_02:
			if (doctorInfo != null && doctorInfo.friends != null
					&& doctorInfo.friends.size() > 1) {
				openProfile(doctorInfo.friends.get(1).fid);
			}
			break;
		case R.id.activity_personal_center_head_doctor_friend_03:
			if (doctorInfo != null && doctorInfo.friends != null
					&& doctorInfo.friends.size() > 2) {
				openProfile(doctorInfo.friends.get(2).fid);
			}
			break;
		case R.id.activity_personal_center_head_doctor_friend_04:
			if (doctorInfo != null && doctorInfo.friends != null
					&& doctorInfo.friends.size() > 3) {
				openProfile(doctorInfo.friends.get(3).fid);
			}
			break;
		case R.id.activity_personal_center_head_doctor_friend_05:
			if (doctorInfo != null && doctorInfo.friends != null
					&& doctorInfo.friends.size() > 4) {
				openProfile(doctorInfo.friends.get(4).fid);
			}
			break;
		case R.id.activity_personal_center_head_doctor_friend_next:
			if (doctorInfo != null) {
				intent = new Intent(
						OtherPersonalCenterActivity.this,
						UserFriendListActivity.class);
				intent.putExtra("fid", doctorInfo.uid + "");
				intent.putExtra("from", 2);
				intent.putExtra("lookOther", true);
				startActivity(intent);
				ActivityUtils.applyTransition(OtherPersonalCenterActivity.this);
			}
			break;
		case R.id.activity_personal_center_head_fensi_01:
			if (doctorInfo != null && doctorInfo.fans != null
					&& doctorInfo.fans.size() > 0) {
				openProfile(doctorInfo.fans.get(0).fid);
			}
			break;
		case R.id.activity_personal_center_head_fensi_02:
			if (doctorInfo != null && doctorInfo.fans != null
					&& doctorInfo.fans.size() > 1) {
				openProfile(doctorInfo.fans.get(1).fid);
			}
			break;
		case R.id.activity_personal_center_head_fensi_03:
			if (doctorInfo != null && doctorInfo.fans != null
					&& doctorInfo.fans.size() > 2) {
				openProfile(doctorInfo.fans.get(2).fid);
			}
			break;
		case R.id.activity_personal_center_head_fensi_04:
			if (doctorInfo != null && doctorInfo.fans != null
					&& doctorInfo.fans.size() > 3) {
				openProfile(doctorInfo.fans.get(3).fid);
			}
			break;
		case R.id.activity_personal_center_head_fensi_05:
			if (doctorInfo != null && doctorInfo.fans != null
					&& doctorInfo.fans.size() > 4) {
				openProfile(doctorInfo.fans.get(4).fid);
			}
			break;
		case R.id.activity_personal_center_head_fensi_next:
			if (doctorInfo != null) {
				intent = new Intent(
						OtherPersonalCenterActivity.this,
						UserFriendListActivity.class);
				intent.putExtra("fid", doctorInfo.uid + "");
				intent.putExtra("from", 1);
				intent.putExtra("lookOther", true);
				startActivity(intent);
				ActivityUtils.applyTransition(OtherPersonalCenterActivity.this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The image loader and the views built in onLoadData must exist before task 0's response
	 * reaches showFooter, so both are set up before the profile request is sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_personal_center_layout);
		imageLoader = ImageLoaderManager.getInstance(this).getLoader("img_small");
		onLoadData();
		onDataLoaded(0);
		closeFilter.addAction("com.telreza.basic.android.intent.ACTION_CLOSE_FRIENDS_LIST");
		registerReceiver(closeReceiver, closeFilter);
	}

	/**
	 * Finds the list and inflates the header. It then collects the header controls and sets up the
	 * tabs, indicator offsets, adapter and listeners. The list stays hidden until the first
	 * successful response makes it visible.
	 */
	@Override
	public void onLoadData() {
		listView3 = (PullToRefreshListView) findViewById(R.id.activity_personal_page_layout_listview);
		listView3.setVisibility(View.GONE);
		listView3.setVisibility(View.GONE);
		setupRefreshList(listView3);
		headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_personal_center_head, null);
		headImg = (ImageView) headerView.findViewById(R.id.activity_personal_center_head_img);
		headerView.findViewById(R.id.activity_personal_center_head_camera_img).setVisibility(View.GONE);
		usernameText = (TextView) headerView.findViewById(R.id.activity_personal_center_head_username);
		officeText = (TextView) headerView.findViewById(R.id.activity_personal_center_head_useroffice);

		privateLetterBtn = (Button) headerView.findViewById(R.id.activity_personal_center_head_private_letter);
		attentionBtn = (Button) headerView.findViewById(R.id.activity_personal_center_head_attention);
		noticeBtn = (Button) headerView.findViewById(R.id.activity_personal_center_head_notice);
		doctorFriendBtn = (Button) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend);
		fansBtn = (Button) headerView.findViewById(R.id.activity_personal_center_head_fensi);
		privateLetterNumText = (TextView) headerView.findViewById(R.id.activity_personal_center_head_private_letter_num);
		noticeNumText = (TextView) headerView.findViewById(R.id.activity_personal_center_head_notice_num);

		signText = (TextView) headerView.findViewById(R.id.activity_personal_center_head_sign);
		friendLayout = (LinearLayout) headerView.findViewById(R.id.activity_personal_center_head_layout_df);
		fansLayout = (LinearLayout) headerView.findViewById(R.id.activity_personal_center_head_layout_fensi);
		friendCountText = (TextView) headerView.findViewById(R.id.activity_personal_center_head_doc_fri_num);
		fansCountText = (TextView) headerView.findViewById(R.id.activity_personal_center_head_doc_fensi_num);
		friendMoreLayout = (RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_layout_df_5);
		fansMoreLayout = (RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_layout_fensi_5);

		doctorFriendImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_01));
		doctorFriendImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_02));
		doctorFriendImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_03));
		doctorFriendImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_04));
		doctorFriendImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_05));
		
		changeGroup = (RadioGroup) headerView
				.findViewById(R.id.activity_personal_center_for_other_change_list);
		myCreateRadio = (RadioButton) headerView
				.findViewById(R.id.activity_personal_center_for_other_change_my_creat);
		myStoreRadio = (RadioButton) headerView
				.findViewById(R.id.activity_personal_center_for_other_change_my_store);
		myReplyRadio = (RadioButton) headerView
				.findViewById(R.id.activity_personal_center_for_other_change_my_replay);

		fansImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_01));
		fansImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_02));
		fansImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_03));
		fansImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_04));
		fansImgs.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_05));
		friendLayouts.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_01));
		friendLayouts.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_02));
		friendLayouts.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_03));
		friendLayouts.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_04));
		friendLayouts.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_05));

		friendNextButton = (ImageButton) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_next);
		fansNextButton = (ImageButton) headerView.findViewById(R.id.activity_personal_center_head_fensi_next);

		// 根据页面类型设置按钮布局
		if (!isSelf) {
			friendLayouts.get(2).setVisibility(View.GONE);
			friendLayouts.get(3).setVisibility(View.GONE);
			friendLayouts.get(4).setVisibility(View.GONE);
			privateLetterNumText.setVisibility(View.GONE);
			noticeNumText.setVisibility(View.GONE);
			privateLetterBtn.setBackgroundResource(R.drawable.selector_btn_pc_opl);
			attentionBtn.setBackgroundResource(R.drawable.selector_btn_pc_oattention);
			if (ScreenUtils.getInstance(OtherPersonalCenterActivity.this).screenWidth >= 640) {
				privateLetterBtn.setBackgroundResource(R.drawable.selector_btn_pc_opl_big);
				attentionBg = R.drawable.selector_btn_pc_oattention_big;
				attentionTrueBg = R.drawable.selector_btn_pc_oattention_true_big;
			} else {
				attentionTrueBg = R.drawable.selector_btn_pc_oattention_true;
				attentionBg = R.drawable.selector_btn_pc_oattention;
				privateLetterBtn.setBackgroundResource(R.drawable.selector_btn_pc_opl);
			}
		} else {
			friendLayout.setVisibility(View.GONE);
			fansLayout.setVisibility(View.GONE);
			friendMoreLayout.setVisibility(View.GONE);
			fansMoreLayout.setVisibility(View.GONE);
			friendLayouts.get(1).setVisibility(View.GONE);
			privateLetterBtn.setBackgroundResource(R.drawable.selector_btn_pc_pl);
			noticeBtn.setBackgroundResource(R.drawable.selector_btn_pc_notice);
			doctorFriendBtn.setBackgroundResource(R.drawable.selector_btn_pc_df);
			fansBtn.setBackgroundResource(R.drawable.selector_btn_pc_fs);
		}

		headImg.setOnClickListener(this);
		privateLetterBtn.setOnClickListener(this);
		attentionBtn.setOnClickListener(this);
		noticeBtn.setOnClickListener(this);
		doctorFriendBtn.setOnClickListener(this);
		fansBtn.setOnClickListener(this);
		friendNextButton.setOnClickListener(this);
		fansNextButton.setOnClickListener(this);
		for (int i = 0; i < doctorFriendImgs.size(); i++) {
			doctorFriendImgs.get(i).setOnClickListener(this);
		}
		for (int i = 0; i < fansImgs.size(); i++) {
			fansImgs.get(i).setOnClickListener(this);
		}

		headerView.findViewById(R.id.activity_personal_center_for_other_change_layout)
				.setVisibility(View.VISIBLE);
		moveLineImage = (ImageView) headerView.findViewById(R.id.activity_personal_center_for_other_iv_move_line);
		// The first tab is checked before the listener below is attached, so this triggers no
		// load; the first load comes from the profile response instead.
		changeGroup.check(R.id.activity_personal_center_for_other_change_my_creat);
		emptyText = (TextView) headerView.findViewById(R.id.activity_personal_center_for_other_tv_no_data);
		changeGroup.setVisibility(View.VISIBLE);
		// Centers an indicator as wide as dimen_80dp in each third of the screen. For example, a
		// 720 px screen with a 160 px width gives validWidth 240 - 160 = 80, an inset of 40 and
		// columns of 240, so the offsets are 40, 280 and 520. If the width exceeds a third, the
		// inset is 0.
		int screenWidth = ScreenUtils.getInstance(this).screenWidth;
		int width = (int) getResources().getDimension(R.dimen.dimen_80dp);
		double validWidth = (screenWidth / 3.0d) - width;
		moveLineOffset = (int) ((int) (validWidth / 2.0d) <= 0 ? 0.0d : validWidth / 2.0d);
		columnWidth = (int) (screenWidth / 3.0d);
		doubleColumnWidth = columnWidth * 2;
		lineOffsets.add(moveLineOffset);
		lineOffsets.add(columnWidth + moveLineOffset);
		lineOffsets.add(doubleColumnWidth + moveLineOffset);
		changeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// moveLineTo reads currentTab as the start position, so it runs before currentTab
				// is updated.
				switch (checkedId) {
				case R.id.activity_personal_center_for_other_change_my_creat:
					moveLineTo(currentTab, 0);
					setTabTextColor(myCreateRadio);
					currentTab = 0;
					break;
				case R.id.activity_personal_center_for_other_change_my_store:
					moveLineTo(currentTab, 1);
					setTabTextColor(myStoreRadio);
					currentTab = 1;
					break;
				case R.id.activity_personal_center_for_other_change_my_replay:
					moveLineTo(currentTab, 2);
					setTabTextColor(myReplyRadio);
					currentTab = 2;
					break;
				}

				// 重新加载数据 清空所有列表
				clearTabItems(-1);
				
				// 从第一页重新加载当前tab
				switch (currentTab) {
				case 0:
					themePage = 0;
					onDataLoaded(4);
					break;
				case 1:
					favoritePage = 0;
					onDataLoaded(5);
					break;
				case 2:
					commentPage = 0;
					onDataLoaded(6);
					break;
				}
			}
		});
		// Places the indicator under tab 0 with a zero-distance animation, and fillAfter keeps it
		// there.
		moveLineTo(0, 0);
		myCreateRadio.setOnClickListener(tabClickListener);
		myStoreRadio.setOnClickListener(tabClickListener);
		myReplyRadio.setOnClickListener(tabClickListener);
		// The header becomes list position 0, which is why onItemClick subtracts one; it is added
		// before setAdapter, which older Android versions require.
		listView.addHeaderView(headerView);
		listView.setDivider(null);
		
		adapter = new PersonalThreadAdapter(
				OtherPersonalCenterActivity.this, allItems);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView3.setOnPullDownListener(new PullToRefreshListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				onDataLoaded(3);
			}
		});
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * A click on any tab makes the tabs, indicator and group visible; checking a tab and loading
	 * its data are left to the group listener.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			myCreateRadio.setVisibility(View.VISIBLE);
			myStoreRadio.setVisibility(View.VISIBLE);
			myReplyRadio.setVisibility(View.VISIBLE);
			moveLineImage.setVisibility(View.VISIBLE);
			changeGroup.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Slides the indicator from one tab's offset to another's over 300 ms. The view's layout
	 * position never changes, so fillAfter is what keeps it under the new tab, and each move has
	 * to start from the previous tab's offset to avoid a jump.
	 */
	private void moveLineTo(int from, int to) {
		Animation translateAnimation = new TranslateAnimation(lineOffsets.get(from), 
				lineOffsets.get(to), 0, 0);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(300);
		moveLineImage.startAnimation(translateAnimation);
	}

	/**
	 * Opens the thread detail for a tapped row. Position 0 is the header, so row n maps to index n
	 * - 1 of the current tab's list, and positions outside 1 to size are ignored. Reply rows open
	 * their replyTid and the other tabs open their tid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getApplicationContext(),
				LuntanDetailActivity.class);
		switch (currentTab) {
		case 0:
			if (position <= themeItems.size() && position > 0) {
			intent.putExtra("tid", themeItems.get(position - 1).tid);
			startActivity(intent);
			}
			break;
		case 1:
			if (position <= favoriteItems.size() && position > 0) {
			intent.putExtra("tid", favoriteItems.get(position - 1).tid);
			startActivity(intent);
			}
			break;
		case 2:
			if (position <= commentItems.size() && position > 0) {
			intent.putExtra("tid", commentItems.get(position - 1).replyTid);
			startActivity(intent);
			}
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible position of 5 with 15 visible rows gives 20, and the header
		// counts as one of those rows.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * Starts the next page of the current tab when the last visible index reaches allItems.size()
	 * - 1, the profile has loaded and the last response was a full page. For example, with 20
	 * items an index of 20 is at least 19, so page 2 is requested. It runs on every scroll state
	 * change, and the loader drops the call while its loadingFlags entry is set.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (currentTab) {
		case 0:
			if (doctorInfo != null
					&& lastVisibleIndex >= allItems.size() - 1
					&& !hasMoreThemes) {
				setLoadState(1, -1);
				onDataLoaded(7);
			}
			break;
		case 1:
			if (doctorInfo != null
					&& lastVisibleIndex >= allItems.size() - 1
					&& !hasMoreFavorites) {
				setLoadState(1, -1);
				onDataLoaded(8);
			}
			break;
		case 2:
			if (doctorInfo != null
					&& lastVisibleIndex >= allItems.size() - 1
					&& !hasMoreComments) {
				setLoadState(1, -1);
				onDataLoaded(9);
			}
			break;
		}
	}
}
