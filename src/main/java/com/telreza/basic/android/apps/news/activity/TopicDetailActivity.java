/*
 * Shows one topic as a list header, with its comments below it in a pull-to-refresh list, and a
 * footer that switches between an action bar and a comment editor. Every request goes through
 * onDataLoaded with an integer code (0 detail, 1 next page, 2 refresh, 4 support, 5 reply), and
 * that code returns as the tag in onResponseSuccess, onResponseError and onNetworkError. The
 * comments list is shared with TopicCommentAdapter. replyTarget is set by a list click and used by
 * the popup Handler, the support request and the reply request. dispatchTouchEvent saves each
 * ACTION_DOWN event on the list's tag, and onListItemClick later reads it to place the popup.
 */
package com.telreza.basic.android.apps.news.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonShareActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.news.adapter.CommentViewHolder;
import com.telreza.basic.android.apps.news.adapter.TopicCommentAdapter;
import com.telreza.basic.android.apps.news.bean.ImageBean;
import com.telreza.basic.android.apps.news.bean.TopicBean;
import com.telreza.basic.android.apps.news.bean.TopicCommentListItem;
import com.telreza.basic.android.apps.news.data.TopicDataStore;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.DateUtils;
import com.telreza.basic.android.util.ViewAnimation;
import com.telreza.basic.android.view.KeyboardStateListener;
import com.telreza.basic.android.view.ResizedChangedLinearLayout;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseZlzsRefreshListActivity {
	protected InputMethodManager inputMethodManager;
	protected EditText editText;
	/**
	 * True while a fling has hidden the footer; showFooter toggles it and GestureListener compares
	 * the fling direction against it.
	 */
	protected boolean replyBarHidden;
	protected ViewSwitcher viewSwitcher;
	protected ResizedChangedLinearLayout rootLayout;
	protected GestureDetector gestureDetector;
	private ImageView picImage, faceImage;
	private TextView titleText2, usernameText, fromText, timeText, contentText, commentNumText;
	private LinearLayout headView, commentTipLayout, noCommentLayout;
	private KeyboardStateListener keyboardListener = new KeyboardChangeListener(this);
	private String topicId;
	private ImageLoader imageBig;
	private ImageLoader imageSmall;
	private ClipboardManager clipboard;
	/**
	 * Follows comments.size() after each parse and serves as the bound for list clicks and the
	 * scroll trigger.
	 */
	private int commentCount;
	private float textSize;
	private TopicCommentAdapter commentAdapter;
	/** 文章评论处理句柄 */
	private Handler handler = null;
	/** 评论数据集合 */
	private List<TopicCommentListItem> comments = null;
	TopicBean topic;
	/** 当前点击项 */
	TopicCommentListItem replyTarget;
	/**
	 * Set only by the popup's reply action and reset on any ACTION_DOWN while the bar is shown;
	 * when true, the reply request carries a toid.
	 */
	boolean replyingToComment = false;

	/** Visible reply popup buttons */
	private Set<View> visibleMenus = new HashSet<View>();

	/** 编辑框显示时切回底部栏 */
	static void hideEditor(TopicDetailActivity activity) {
		// Child 1 is the editor and child 0 the action bar; the editor loses focus so
		// FocusChangeListener closes the keyboard.
		if (activity.viewSwitcher.getDisplayedChild() == 1) {
			activity.viewSwitcher.showPrevious();
			activity.editText.clearFocus();
		}
	}

	/** 顶评论，未登录时跳转登录 */
	static void supportComment(TopicDetailActivity activity) {
		// With a login, sends request code 4 for the current replyTarget; without one, opens the
		// login screen.
		if (UserSession.loggedIn && UserSession.userInfo != null) {
			activity.onDataLoaded(4);
		} else {
			activity.startActivity(new Intent(activity.getApplicationContext(), UserLoginActivity.class));
			ActivityUtils.playOpenAnimation(activity);
		}
	}

	/**
	 * Static so that the static nested Handler can set the flag through its activity reference.
	 */
	static void markReplyingToComment(TopicDetailActivity activity) {
		activity.replyingToComment = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				inputMethodManager.hideSoftInputFromInputMethod(editText.getWindowToken(), 0);
				exitApp();
				break;
			case R.id.title_btn_right:// 判断是否登录
				if (UserSession.loggedIn && UserSession.userInfo != null) {
					// Code 3 has no branch in this class's onDataLoaded and only reaches the super
					// call; onNetworkError tag 3 turns the button back on.
					onDataLoaded(3);
				} else {
					startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
					ActivityUtils.playOpenAnimation(TopicDetailActivity.this);
				}
                break;
			case R.id.net_error_btn:
				// Retries the first detail load after the network-error view was shown.
				onDataLoaded(0);
				break;
			case R.id.view_topic_detail_footbar_editebox:// 点击编辑框触发评论
				// Switches to the editor and focuses it before asking the input method to show, so
				// the keyboard attaches to editText.
				viewSwitcher.showNext();
				editText.requestFocus();
				editText.requestFocusFromTouch();
				inputMethodManager.showSoftInput(editText, 0);
				break;
			case R.id.view_topic_detail_footbar_share:// 分享
				if (topic != null) {
					Intent intent = new Intent(this, CommonShareActivity.class);
					// Builds the share text from the topic title in # marks, followed by its link;
					// nothing happens until the detail has loaded and topic is set.
					intent.putExtra("content", "#" + topic.title + "# " + topic.link + " 来自  @示例应用");
					startActivity(intent);
					ActivityUtils.playOpenAnimation(this);
				}
                break;
			case R.id.view_topic_detail_footbar_submit:// 完成编辑发送
				sendComment();
                break;
		}
	}

	private void sendComment() {
		// Whitespace-only text is treated as empty and only shows a toast. Otherwise the footer
		// goes back to the bar first, and the text stays in editText so request 5 can read it.
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			this.showToast(R.string.reply_empty);
		} else {
			viewSwitcher.setDisplayedChild(0);
			editText.clearFocus();
			// Request 5 reads UserSession.userInfo.uid directly, so it is only sent after this
			// login check.
			if (UserSession.loggedIn && UserSession.userInfo != null && !this.loadingFlags[7]) {
				this.onDataLoaded(5);
			} else {
				startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
				ActivityUtils.playOpenAnimation(TopicDetailActivity.this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		inflateContent(R.layout.activity_topic_detail_layout);
		// The content must be inflated before onLoadData looks up views, and onDataLoaded(0) then
		// starts the detail request.
		onLoadData();
		onDataLoaded(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The two named loaders come from the shared manager and are paused and resumed along with
		// the activity.
		imageBig.pause();
		imageSmall.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageBig.resume();
		imageSmall.resume();
	}

	@Override
	protected final void onResponseError(RequestError tBean, int type) {
		// A failed refresh still updates the pull-to-refresh time before the shared error handling
		// runs.
		if (type == 2) {
			updateListViewTime(refreshListView);
		}
		super.onResponseError(tBean, type);
	}

	@Override
	protected final void onResponseSuccess(String jsonObject, int tag) {
		super.onResponseSuccess(jsonObject, tag);
		switch (tag) {
			case 0:
				onShowMessage(jsonObject);
				break;
			case 1:
				onLoadEmpty(jsonObject);
				break;
			case 2:
				onRefreshMessage(jsonObject);
				break;
			case 4:
				if (replyTarget != null) {
					// replyCount holds the support count parsed from "support"; it rises locally
					// and the target is cleared so another support needs a new click.
					replyTarget.replyCount++;
					commentAdapter.notifyDataSetChanged();
					replyTarget = null;
					this.showToast(R.string.ding_success);
				}
                break;
			case 5:// 发送评论成功
				noCommentLayout.setVisibility(View.GONE);
				// A new reply reloads the whole detail through the refresh path (code 2).
				onDataLoaded(2);
				break;
		}
	}

	@Override
	public final void onNetworkError(int errorNo, int tag) {
		switch (tag) {
			case 0:
				// The first load failed, so the list is hidden and the error view with its retry
				// button is shown.
				refreshListView.setVisibility(View.GONE);
				showNetError(errorNo);
                break;
			case 1:
				updateListViewTime(refreshListView);
				setLoadState(2, -1);
				// onLoadFailed raised currentPage before it sent the request, so a failed page is
				// rolled back here; page 1 is never lowered.
				if (currentPage > 1) {
					currentPage--;
				}
                break;
			case 2:
				// Falls through, so a failed refresh also shows the connection toast that codes 4
				// and 5 use.
				updateListViewTime(refreshListView);
			case 4:
			case 5:
				this.showToast(R.string.net_connect_bad);
				break;
			case 3:
				this.showToast(R.string.net_connect_bad);
				rightButton.setEnabled(true);
				break;
		}
	}

	@Override
	public final void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		super.onScroll2(view, firstVisibleItem, visibleItemCount);
		// Reacts once the last visible row reaches the loaded count minus one.
		if (firstVisibleItem + visibleItemCount >= commentCount - 1) {
			if (hasMore) {
				setLoadState(3, -1);
			} else {
				onDataLoaded(1);
			}
		}
	}

	@Override
	public final void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view added in onLoadData, so comment i is at list position i+1.
		int i = position - 1;
		if (i >= 0 && i < commentCount) {
			replyTarget = comments.get(i);
			final Set<View> set = visibleMenus;
			// 当前在主屏幕并且点击对象不为空
			if (parent != null && viewSwitcher.getDisplayedChild() == 0 && parent.getTag() != null) {
				MotionEvent e = (MotionEvent) parent.getTag();
				CommentViewHolder holder = (CommentViewHolder) view.getTag();
				holder.replyPopup.setVisibility(View.GONE);
				// Updates the support count text from the target before the popup shows.
				holder.dingText.setText("顶[" + replyTarget.replyCount + "]");
				// 设置框体弹出的位置，遮挡部分算法
				int location[] = new int[2];
				Rect rect = new Rect();
				RelativeLayout.LayoutParams params;

				view.getHitRect(rect);
				view.getLocationOnScreen(location);
				// getHitRect is relative to the list and getLocationOnScreen is absolute, so their
				// difference gives the list's top on screen. The row's vertical midpoint on screen
				// is that value plus (top+bottom)/2.
				int lvLocY = location[1] - rect.top;
				holder.replyPopup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				params = (RelativeLayout.LayoutParams) holder.replyPopup.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Example: the row is at list y 100..300, its screen top is 300 and the list top
				// is 200, so the midpoint is 400. A touch at 450 with a 60px popup and 10px
				// padding gives 450-300-60-15 = 75.
				if (e.getRawY() > lvLocY + (rect.top + rect.bottom) / 2) {// 点击位置在下半部分时弹框显示在点击位置上方
					int xx = (int) (e.getRawY() - location[1] - holder.replyPopup.getMeasuredHeight() - view.getPaddingTop() * 1.5);
					if (xx <= 0)
						xx = 0;
					params.topMargin = xx;
				} else {
					// For a touch in the upper half, the popup starts at the touch offset inside
					// the row, clamped to 0. It is then pulled up so that its bottom stays within
					// the row height minus the top padding.
					int xx = (int) e.getRawY() - location[1];
					if (xx <= 0)
						xx = 0;
					if (xx + holder.replyPopup.getMeasuredHeight() >= rect.bottom - rect.top - view.getPaddingTop()) {
						xx = rect.bottom - rect.top - holder.replyPopup.getMeasuredHeight() - view.getPaddingTop();
					}
					params.topMargin = xx;
				}
				// The popup is recorded so that the next ACTION_UP in dispatchTouchEvent hides it.
				holder.replyPopup.setVisibility(View.VISIBLE);
				set.add(holder.replyPopup);
			}
		}
	}

	/**
	 * 说明：进行一些必要的变量初始化
	 */
	@Override
	public final void onInitView() {
		currentPage = 1;
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		gestureDetector = new GestureDetector(this, new GestureListener(this));
		topicId = getIntent().getStringExtra("tid");
		currentPage = 1;
		// Big images are used for the header picture and small ones for avatars; the adapter gets
		// the small loader.
		imageBig = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_big");
		imageSmall = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_small");
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		comments = new ArrayList<TopicCommentListItem>();
		// The Handler must exist before the adapter, because the adapter takes it to post the
		// popup's support, reply and copy messages.
		handler = new HandlerCallback(this);
		commentAdapter = new TopicCommentAdapter(this, comments, handler, imageSmall);
		textSize = AppUtils.getFontSize(getApplicationContext());
	}

	/**
	 * 说明：加载话题详情
	 */
	@Override
	public final void onLoadSuccess(Object... args) {
		// loadingFlags[0] blocks a second detail request while one is in flight. The list and
		// footer stay invisible until onShowMessage shows them.
		if (!loadingFlags[0]) {
			loadingFlags[0] = true;
			showLoading();
			viewSwitcher.setVisibility(View.INVISIBLE);
			refreshListView.setVisibility(View.INVISIBLE);
			HttpParams params = new HttpParams();
			params.put("tid", topicId);
			// When no one is logged in, uid "0" is sent.
			params.put("uid", UserSession.loggedIn && UserSession.userInfo != null ? UserSession.userInfo.uid : "0");
			params.put("limit", pageSize + "");
			httpRequest.get("http://api.clinic.example/zlzs/v5/topic/show", params, requestCallback, 0);
		}
	}

	/**
	 * 说明：加载更多
	 */
	@Override
	public final void onLoadMore() {
		// Routes through code 1, so the same in-flight flag guards scroll-triggered and
		// footer-triggered paging.
		onDataLoaded(1);
	}

	/**
	 * 说明：解析下一页评论
	 */
	@Override
	public final void onLoadEmpty(String jsonObject) {
		super.onLoadEmpty(jsonObject);
		try {
			TopicDataStore.getInstance();
			List<TopicCommentListItem> _comments = new ArrayList<TopicCommentListItem>();
			// The body is a bare JSON array of comments. The keys map to fields as shown, e.g.
			// content gets "showname" and floor gets "content", and the adapter, the reply hint
			// and the copy action read these fields.
			JSONArray array = new JSONArray(jsonObject);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				TopicCommentListItem bean = new TopicCommentListItem();
				bean.id = obj.optString("id");
				bean.avatarUrl = obj.optString("avater");
				bean.author = obj.optString("uid");
				bean.content = obj.optString("showname");
				bean.time = obj.optString("deptname");
				bean.floor = obj.optString("content");
				bean.replyCount = obj.optInt("support");
				bean.timestamp = obj.optLong("addtime");
				bean.title = obj.optString("from");
				bean.position = obj.optInt("jingp");
				if (obj.has("replyto")) {
					JSONObject qouteObj = obj.optJSONObject("replyto");
					bean.quote = qouteObj.optString("showname");
					bean.nickname = qouteObj.optString("deptname");
					bean.reply = qouteObj.optString("content");
				}
				_comments.add(bean);
			}
			// New items are appended to the shared list, and the adapter is then notified.
			comments.addAll(_comments);
			commentCount = comments.size();
			commentAdapter.notifyDataSetChanged();
			// True when the page came back with fewer than pageSize items. That sets footer state
			// 3, and otherwise the footer is hidden.
			hasMore = _comments.size() < pageSize;
			if (hasMore) {
				setLoadState(3, -1);
			} else {
				hideFooter();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideFooter();
			showToast(R.string.data_maintaining);
		}
	}

	@Override
	public final void onRefreshMessage(String jsonObject) {
		super.onRefreshMessage(jsonObject);
		updateListViewTime(refreshListView);
		// The list is cleared before onShowMessage appends the first page again, so a refresh
		// never duplicates comments. currentPage is reset afterward for the next page request.
		comments.clear();
		commentAdapter.notifyDataSetChanged();
		onShowMessage(jsonObject);
		currentPage = 1;
	}

	@Override
	public final void onRefreshData(Object... args) {
		super.onRefreshData(args);
		onDataLoaded(2);
	}

	/**
	 * 说明：解析话题详情并显示
	 */
	@Override
	public final void onShowMessage(String jsonObject) {
		super.onShowMessage(jsonObject);
		try {
			refreshListView.setVisibility(View.VISIBLE);
			viewSwitcher.setVisibility(View.VISIBLE);
			TopicDataStore.getInstance();
			TopicBean newBean = new TopicBean();
			// The detail body is an object with "info" for the topic and "news" for its first page
			// of comments. The comment keys map the same way as in onLoadEmpty.
			JSONObject object = new JSONObject(jsonObject);
			JSONObject info = object.optJSONObject("info");
			newBean.tid = info.optString("tid");
			newBean.uid = info.optString("uid");
			newBean.showName = info.optString("showname");
			newBean.deptName = info.optString("deptname");
			newBean.title = info.optString("title");
			newBean.content = info.optString("content");
			newBean.commentCount = info.optString("cnt_comment");
			newBean.from = info.optString("from");
			newBean.addTime = info.optString("addtime");
			newBean.avatar = info.optString("avatar");
			newBean.link = info.optString("link");

			JSONArray array = info.optJSONArray("images");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				ImageBean bean = new ImageBean();
				// The first image's thumbUrl, filled here from "original", is what the header
				// shows.
				bean.thumbUrl = obj.optString("original");
				bean.imageUrl = obj.optString("thumb");
				bean.description = obj.optString("describe");
				newBean.images.add(bean);
			}
			newBean.isCollect = info.optString("is_collect");
			JSONArray array2 = object.optJSONArray("news");
			for (int i = 0; i < array2.length(); i++) {
				JSONObject obj = array2.optJSONObject(i);
				TopicCommentListItem bean = new TopicCommentListItem();
				bean.id = obj.optString("id");
				bean.avatarUrl = obj.optString("avater");
				bean.content = obj.optString("showname");
				bean.time = obj.optString("deptname");
				bean.floor = obj.optString("content");
				bean.author = obj.optString("uid");
				bean.replyCount = obj.optInt("support");
				bean.timestamp = obj.optLong("addtime");
				bean.title = obj.optString("from");
				bean.position = obj.optInt("jingp");
				if (obj.has("replyto")) {
					JSONObject qouteObj = obj.optJSONObject("replyto");
					bean.quote = qouteObj.optString("showname");
					bean.nickname = qouteObj.optString("deptname");
					bean.reply = qouteObj.optString("content");
				}
				newBean.comments.add(bean);
			}
			topic = newBean;
			if (topic != null) {
				// The title is set 2 units larger than the body, and only when a positive size was
				// read from settings.
				if (textSize > 0) {
					titleText2.setTextSize(textSize + 2);
					contentText.setTextSize(textSize);
				}
				titleText2.setText(topic.title);
				if (!TextUtils.isEmpty(topic.avatar)) {
					imageSmall.display(faceImage, topic.avatar, R.drawable.ic_detault_doctor_small_img);
				}
				usernameText.setText(topic.showName);
				if (!TextUtils.isEmpty(topic.from)) {
					fromText.setText(topic.from);
				}
				// addtime must be a numeric string. A parse failure lands in the generic catch,
				// which hides the list; hideLoading is then not reached.
				timeText.setText(DateUtils.formatTime(Long.parseLong(topic.addTime)));
				contentText.setText(topic.content);
				// The header count comes from the server's cnt_comment, not from the number of
				// comments loaded.
				commentNumText.setText(getString(R.string.all_comment_num, topic.commentCount));
				if (topic.images.size() > 0) {
					imageBig.display(picImage, topic.images.get(0).thumbUrl, R.drawable.ic_default_img_big);
				} else {
					picImage.setVisibility(View.GONE);
				}
				// The comments are appended, so the list must already be empty; onRefreshMessage
				// clears it before calling this method.
				comments.addAll(topic.comments);
				commentCount = comments.size();
				if (commentCount > 0) {
					noCommentLayout.setVisibility(View.GONE);
					commentTipLayout.setVisibility(View.VISIBLE);
				} else {
					noCommentLayout.setVisibility(View.VISIBLE);
					commentTipLayout.setVisibility(View.GONE);
				}
				hasMore = topic.comments.size() < pageSize;
				if (hasMore) {
					setLoadState(3, -1);
				}
			}
			commentAdapter.notifyDataSetChanged();
			hideLoading();
		} catch (JSONException e) {
			e.printStackTrace();
			refreshListView.setVisibility(View.INVISIBLE);
			this.showToast(R.string.data_maintaining);
		} catch (Exception e) {
			e.printStackTrace();
			refreshListView.setVisibility(View.INVISIBLE);
			this.showToast(R.string.data_maintaining);
		}
	}

	/**
	 * 说明：加载下一页评论
	 */
	@Override
	public final void onLoadFailed(Object... args) {
		// currentPage is raised before the request. onNetworkError tag 1 lowers it again, so a
		// failed page is requested again next time.
		if (!loadingFlags[1]) {
			loadingFlags[1] = true;
			setLoadState(1, -1);
			currentPage++;
			HttpParams params = new HttpParams();
			params.put("type", "news");
			params.put("tid", topicId);
			params.put("page", currentPage + "");
			params.put("limit", pageSize + "");
			httpRequest.post("http://api.clinic.example/zlzs/v5/topic/coms", params, requestCallback, 1);
		}
	}

	/**
	 * 说明：初始化标题栏
	 */
	@Override
	public final void onInitData() {
		titleText.setText(R.string.medicine_topic_detail);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onDataLoaded(int arg0, Object... arg1) {
		super.onDataLoaded(arg0, arg1);
		switch (arg0) {
		case 0:
			this.onLoadSuccess(arg1);
			break;
		case 1:
			this.onLoadFailed(arg1);
			break;
		case 2:
			// Same endpoint and parameters as the first load, but with tag 2, so the response goes
			// to onRefreshMessage and clears the list instead of starting on an empty one.
			if (!this.loadingFlags[2]) {
				this.loadingFlags[2] = true;
				HttpParams params = new HttpParams();
				params.put("tid", topicId);
				params.put("uid", UserSession.loggedIn && UserSession.userInfo != null ? UserSession.userInfo.uid : "0");
				params.put("limit", pageSize + "");
				this.httpRequest.get("http://api.clinic.example/zlzs/v5/topic/show", params, requestCallback, 2);
			}
			break;
		case 4:
			if (!this.loadingFlags[4]) {
				this.loadingFlags[4] = true;
				showLoading();
				HttpParams entity = new HttpParams();
				entity.put("op", "support");
				if (UserSession.loggedIn && UserSession.userInfo != null) {
					entity.put("uid", UserSession.userInfo.uid);
				} else {
					entity.put("uid", "0");
				}
				// replyTarget must be non-null here. The only caller path runs through
				// HandlerCallback, which returns early when it is null.
				entity.put("ids", replyTarget.id);
				this.httpRequest.get("http://api.clinic.example/zlzs/v5/topic/opertion/", entity, requestCallback, 4);
			}
			break;
		case 5:
			// The keyboard is closed even when a reply is already in flight.
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			if (!this.loadingFlags[5]) {
				this.loadingFlags[5] = true;
				showLoading();
				HttpParams entity = new HttpParams();
				entity.put("uid", UserSession.userInfo.uid);
				entity.put("tid", topicId);
				entity.put("text", editText.getText().toString());
				if (replyTarget != null) {
					// toid is sent only when the popup's reply action chose the target; otherwise
					// the text goes out as a top-level comment.
					if (replyingToComment) {
						entity.put("toid", replyTarget.id);
					}
				}
				this.httpRequest.post("http://api.clinic.example/zlzs/v5/topic/reply", entity, requestCallback, 5);
				// The target is cleared once the post is sent, so the next reply has to select its
				// target again.
				replyTarget = null;
			}
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Saves the touch-down event so that onListItemClick can place the popup at the touch
			// point.
			listView.setTag(ev);
			if (viewSwitcher.getDisplayedChild() == 0) {
				// A touch while the bar is shown cancels any pending reply-to-comment state and
				// restores the default hint.
				replyingToComment = false;
				editText.setHint(R.string.i_want_to_comment);
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			for (View view : visibleMenus) {
				view.setVisibility(View.GONE);
			}
		}
		return result;
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		rootLayout = (ResizedChangedLinearLayout) findViewById(R.id.activity_base_detail_relativelayout);
		// 软键盘监听
		rootLayout.setSizeChangedListener(keyboardListener);
        refreshListView = (PullToRefreshListView) findViewById(R.id.activity_topic_detail_lv_content);
        setupRefreshList(refreshListView);
		// 列表头部
		headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_topic_detail_head_layout, null);
		picImage = (ImageView) headView.findViewById(R.id.view_topic_detail_head_iv_pic);
		titleText2 = (TextView) headView.findViewById(R.id.view_topic_detail_head_tv_title);
		faceImage = (ImageView) headView.findViewById(R.id.view_topic_detail_head_iv_face);
		usernameText = (TextView) headView.findViewById(R.id.view_topic_detail_head_tv_username);
		fromText = (TextView) headView.findViewById(R.id.view_topic_detail_head_tv_from);
		timeText = (TextView) headView.findViewById(R.id.view_topic_detail_head_tv_time);
		contentText = (TextView) headView.findViewById(R.id.view_topic_detail_head_tv_content);
		contentText.setOnTouchListener(new ContentTouchListener(this));
		commentTipLayout = (LinearLayout) headView.findViewById(R.id.view_topic_detail_head_ll_tip_commentnum);
		commentNumText = (TextView) headView.findViewById(R.id.view_topic_detail_head_tv_commentnum);
		noCommentLayout = (LinearLayout) headView.findViewById(R.id.view_topic_detail_head_ll_tip_nocomment);
		listView.addHeaderView(headView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(commentAdapter);
		// 底部输入框
		viewSwitcher = (ViewSwitcher) findViewById(R.id.view_topic_detail_foot_viewswitcher);
		editText = (EditText) findViewById(R.id.view_topic_detail_footbar_editer);
		findViewById(R.id.view_topic_detail_footbar_editebox).setOnClickListener(this);
		findViewById(R.id.view_topic_detail_footbar_share).setOnClickListener(this);
		findViewById(R.id.view_topic_detail_footbar_submit).setOnClickListener(this);
		// 编辑框的变化效果
		editText.setOnFocusChangeListener(new FocusChangeListener(this));
	}

	protected final void showFooter() {
		// Toggles the state first, then animates the content area and shows or hides the footer to
		// match.
		replyBarHidden = !replyBarHidden;
		ViewAnimation viewAnim = new ViewAnimation(titleLayout, 250);
		contentLayout.startAnimation(viewAnim);
		if (!replyBarHidden) {
			viewSwitcher.setVisibility(View.VISIBLE);
		} else {
			viewSwitcher.setVisibility(View.GONE);
		}
	}

	/**
	 * 输入法收起（布局变高）时切回底部栏
	 */
	static final class KeyboardChangeListener implements KeyboardStateListener {
		private final TopicDetailActivity activity;

		KeyboardChangeListener(TopicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onHeightChanged(int newHeight, int oldHeight) {
			// oldHeight > 0 skips the first layout pass, and a taller layout is taken as the
			// keyboard having closed.
			if (oldHeight > 0 && newHeight > oldHeight) {
				hideEditor(activity);
			}
		}
	}

	/**
	 * 在正文上竖直滑动：向上收起标题栏和底部栏，向下再显示
	 */
	static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private final TopicDetailActivity activity;

		GestureListener(TopicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Acts only on mostly vertical flings that do not match the current state. An upward
			// fling (velocityY < 0) while shown gives true != false and hides the footer. A
			// downward fling while hidden gives false != true and shows it; repeat flings in the
			// same direction do nothing.
			if (Math.abs(velocityY) > Math.abs(velocityX) && (velocityY < 0) != activity.replyBarHidden) {
				activity.showFooter();
			}
			return false;
		}
	}

	static final class ContentTouchListener implements View.OnTouchListener {
		private final TopicDetailActivity activity;

		ContentTouchListener(TopicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Passes body-text touches to the gesture detector and returns false, so the TextView
			// still gets its normal touch handling.
			activity.gestureDetector.onTouchEvent(event);
			return false;
		}
	}

	/**
	 * 评论弹出框的操作：顶、回复、复制所点的评论
	 */
	static final class HandlerCallback extends Handler {
		private final TopicDetailActivity activity;

		HandlerCallback(TopicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every action acts on the comment chosen by the last list click, so messages that
			// arrive without one are dropped.
			if (activity.replyTarget == null) {
				return;
			}
			switch (msg.what) {
				case TopicCommentAdapter.MSG_DING:
					supportComment(activity);
					break;
				case TopicCommentAdapter.MSG_REPLY:
					markReplyingToComment(activity);
					activity.viewSwitcher.setDisplayedChild(1);
					// The hint names the target by its content field, which is filled from the
					// comment's "showname".
					activity.editText.setHint("回复" + activity.replyTarget.content + "：");
					activity.editText.requestFocus();
					activity.inputMethodManager.showSoftInput(activity.editText, 0);
					break;
				case TopicCommentAdapter.MSG_COPY:
					// Copies floor, which is filled from the comment's "content" key.
					activity.clipboard.setText(activity.replyTarget.floor);
					break;
			}
		}
	}

	/**
	 * 输入框失去焦点时收起输入法
	 */
	static final class FocusChangeListener implements View.OnFocusChangeListener {
		private final TopicDetailActivity activity;

		FocusChangeListener(TopicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				// Losing focus, whether from hideEditor, sendComment or a tap elsewhere, closes
				// the keyboard for this field.
				activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
}
