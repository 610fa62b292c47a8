/*
 * Shows one forum thread page by page, with the thread's first post and up to 20 replies per page.
 * Request 0 loads the page, request 1 toggles the collected state, and request 2 sends a like for
 * selectedPost. Replies come back from LuntanReplyActivity (code 1) or from the single-post detail
 * screen (code 0). They are either added to the loaded list or only counted toward the page total.
 * The posts list is shared with PostDetailAdapter, so each change to it is followed by a notify
 * call.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.ListItemCallback;
import com.telreza.basic.android.activity.BrowseImgActivity;
import com.telreza.basic.android.activity.CommonPageActivity;
import com.telreza.basic.android.activity.CommonPageDetailActivity;
import com.telreza.basic.android.activity.CommonShareActivity;
import com.telreza.basic.android.apps.account.activity.OtherPersonalCenterActivity;
import com.telreza.basic.android.apps.luntan.adapter.PostDetailAdapter;
import com.telreza.basic.android.apps.luntan.bean.PostBean;
import com.telreza.basic.android.apps.luntan.bean.ThreadDetailBean;
import com.telreza.basic.android.apps.luntan.data.ForumDataRequest;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.util.ScreenUtils;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LuntanDetailActivity extends CommonPageActivity implements
		ListItemCallback {

	/**
	 * Thread id taken from the intent's "tid" extra and sent with every request.
	 */
	public String threadId;
	/**
	 * 帖子详情数据
	 */
	public List<PostBean> posts;
	public PostDetailAdapter postAdapter;
	/**
	 * Post chosen for a like or for the detail screen; the like response and the returned
	 * "support" extra change this object in place.
	 */
	PostBean selectedPost;

	/**
	 * 帖子详情
	 */
	private ThreadDetailBean threadDetail;
	/**
	 * 帖子标题
	 */
	public String threadTitle;
	/**
	 * Post count from the server, including the opening post; page math removes that one post
	 * before dividing by 20.
	 */
	private int totalPosts;


	@Override
	public final void onNetworkError(int requestCode, int networkState) {
		hideLoading();
		switch (networkState) {
		case 0:
			// With nothing loaded yet, the parent's handling takes over, which covers a failed
			// first load; once posts exist only a toast is shown.
			if (posts.size() <= 0) {
				// 第一次网络请求出错了
				super.onNetworkError(requestCode, networkState);
			} else {
				showToast(R.string.net_connect_bad);
			}
			break;
		case 1:
			showToast(R.string.net_connect_bad);
			break;
		default:
			showToast(R.string.net_connect_bad);
			break;
		}

	}

	@Override
	public final void onDataLoaded(int requestCode, Object... data) {
		super.onDataLoaded(requestCode, data);
		String uid = UserSession.getUid(this);
		switch (requestCode) {
		case 0: { // 获取帖子分页数据
			// Nothing is requested without a logged-in uid, so the list stays empty in that case.
			if (!TextUtils.isEmpty(uid)) {
				showLoading();
				HttpParams params = new HttpParams();
				params.put("uid", uid);
				params.put("tid", threadId);
				params.put("page", String.valueOf(targetPage));
				params.put("limit", "20");
				httpRequest.get("http://app.example/zlzs/v6/med/threads", params,
						requestCallback, requestCode);
			}
			break;
		}
		case 1: {
			if (loadingFlags[requestCode] || TextUtils.isEmpty(uid)) {
				break;
			}
			showLoading();
			loadingFlags[requestCode] = true;
			HttpParams params = new HttpParams();
			params.put("uid", uid);
			params.put("tid", threadId);
			// The field named loading holds the thread's collected state, filled from the parsed
			// detail, so a collected thread sends "remove" and any other thread sends "add".
			if (loading) {
				params.put("action", "remove");
			} else {
				params.put("action", "add");
			}

			httpRequest.get("http://app.example/zlzs/v6/med/collect", params, requestCallback,
					requestCode);
			break;
		}
		case 2: { // 帖子点赞
			// A like already in flight, a missing uid or no chosen post drops the tap without a
			// request.
			if (loadingFlags[2] || TextUtils.isEmpty(uid) || selectedPost == null) {
				break;
			}
			showLoading();
			loadingFlags[2] = true;
			HttpParams params = new HttpParams();
			params.put("uid", uid);
			params.put("pid", selectedPost.pid);
			// Sends the current like count as shown on screen together with the post id.
			params.put("nums", selectedPost.support);
			httpRequest.get("http://app.example/zlzs/v6/med/support",
					params, requestCallback, 2);
			break;
		}
		}
	}

	@Override
	public final void onItemChildClick(View v, int position) {
		PostBean post = (PostBean) postAdapter.getItem(position);
		switch (v.getId()) {
		case R.id.adapter_common_luntan_page_detail_collect_btn: { // 收藏
			onDataLoaded(1);
			break;
		}
		case R.id.adapter_common_luntan_page_detail_share_btn: { // 分享
			Intent intent = new Intent(this, CommonShareActivity.class);
			intent.putExtra("content", "[示例论坛]#" + threadTitle + "# "
							+ getString(R.string.share_urls) + " 来自  @示例应用");
			startActivity(intent);
			ActivityUtils.applyTransition(this);
			break;
		}
		case R.id.adapter_common_luntan_page_detail_header_iv: { // 头像
			String uid = UserSession.getUid(this);
			// Tapping one's own avatar opens the home tabs on the "TabYingYong" tab rather than a
			// profile screen.
			if (uid != null && uid.equals(post.authorId)) {
				startActivity(new Intent(this, HomeTabActivity.class));
				ActivityUtils.applyTransition(this);
				AppUtils.switchTab(getApplicationContext(), "TabYingYong");
				break;
			}
			Intent intent = new Intent(this, OtherPersonalCenterActivity.class);
			intent.putExtra("fid", post.authorId);
			startActivity(intent);
			ActivityUtils.applyTransition(this);
			break;
		}
		case R.id.adapter_common_luntan_page_detail_reply_btn: { // 回复
			String uid = UserSession.getUid(getApplicationContext());
			if (uid != null) {
				Intent intent = new Intent(
						getApplicationContext(),
						LuntanReplyActivity.class);
				// 回复帖子
				intent.putExtra("tid", post.tid);
				intent.putExtra("uid", uid);
				intent.putExtra("fid", post.fid);
				intent.putExtra("touid", post.authorId);
				intent.putExtra("username", UserSession.userInfo.username);
				intent.putExtra("floor", post.floor);
				intent.putExtra("pid", post.pid);
				intent.putExtra("tousername", post.username);

				// Code 1 makes onActivityResult pass the returned reply to handlePageData.
				startActivityForResult(intent, 1);
				ActivityUtils.applyTransition(this);
			}
			break;
		}
		case R.id.adapter_common_luntan_page_detail_more_tv: { // "更多"
			// 跳转到二级页面
			selectedPost = post;
			Intent intent = new Intent(
					getApplicationContext(),
					CommonPageDetailActivity.class);
			intent.putExtra("title", post.title);
			intent.putExtra("avatar", post.avatar);
			intent.putExtra("name", post.username);
			intent.putExtra("floor", post.floor);
			intent.putExtra("from", post.from);
			intent.putExtra("date", post.date);
			intent.putExtra("content", post.content);
			intent.putExtra("support", post.support);
			intent.putExtra("tid", post.tid);
			intent.putExtra("fid", post.fid);
			intent.putExtra("authorid", post.authorId);
			intent.putExtra("pid", post.pid);
			startActivityForResult(intent, 0);
			ActivityUtils.applyTransition(this);
			break;
		}
		case R.id.adapter_common_luntan_page_detail_support_btn: { //  "点赞"
			selectedPost = post;
			onDataLoaded(2);
			break;
		}
		}
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		// Both image caches are emptied each time the view is set up, so pictures are fetched
		// again for this thread.
		ImageLoaderManager.getInstance(getApplicationContext())
				.getLoader("img_small").clearCache();
		ImageLoaderManager.getInstance(getApplicationContext())
				.getLoader("img_big").clearCache();
		threadId = getIntent().getStringExtra("tid");
		posts = new ArrayList<PostBean>();
		// The adapter gets this exact list, so later clear/addAll/add calls on posts change what
		// it shows.
		postAdapter = new PostDetailAdapter(this, posts, this,
				ScreenUtils.getInstance(this).screenWidth);
	}

	@Override
	public final void onImageClick(int position, int index) {
		PostBean post = (PostBean) postAdapter.getItem(position);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < post.images.size(); i++) {
			list.add(post.images.get(i).imageUrl);
		}
		Intent intent = new Intent(
				getApplicationContext(),
				BrowseImgActivity.class);
		intent.putExtra("img", list);
		intent.putExtra("position", index);
		startActivity(intent);
	}

	@Override
	protected final void onResponseSuccess(String responseData, int requestCode) {
		super.onResponseSuccess(responseData, requestCode);
		switch (requestCode) {
		case 0: {
			try {
				// The page counter moves to the requested page only after its data has arrived.
				currentPage2 = targetPage;
				bottomLayout.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				posts.clear();

				ForumDataRequest.init();
				threadDetail = ForumDataRequest.parseDetail(responseData, currentPage2);
				posts.addAll(threadDetail.posts);
				threadTitle = threadDetail.post.title;
				loading = threadDetail.collected;
				totalPosts = threadDetail.totalPosts;

				// The opening post is not counted toward paging, e.g. 41 posts give 40 replies and
				// 2 pages, 42 give ceil(41/20) = 3 pages, and 1 or fewer give a single page.
				if (totalPosts > 1) {
					totalPages = (int) Math
							.ceil((totalPosts - 1) / 20.0);
				} else {
					totalPages = 1;
				}
				// The pager bar is shown only when there is more than one page.
				if (totalPages <= 1) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				postAdapter.notifyDataSetInvalidated();
				pageNumText.setText(String.valueOf(currentPage2) + "/"
						+ totalPages);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 1: {
			try {
				if (loading) {
					showToast(R.string.collect_cancel_success);
					loading = false;
					// The collected flag is copied into the first item only when page 1 is shown,
					// because posts.get(0) is that page's first item.
					if (currentPage2 == 1 && posts.size() > 0) {
						posts.get(0).collected = "0";
						postAdapter.notifyDataSetChanged();
					}
				} else {
					showToast(R.string.collect_success);
					loading = true;
					if (currentPage2 == 1 && posts.size() > 0) {
						posts.get(0).collected = "1";
						postAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 2: { // 点赞 + 1
			try {
				// Adds one to the shown count, e.g. "7" becomes "8"; a count that does not parse
				// becomes "1" without the success toast.
				selectedPost.support = String.valueOf(Integer
						.parseInt(selectedPost.support) + 1);
				showToast(R.string.support_success);
			} catch (Exception e) {
				try {
					e.printStackTrace();
					selectedPost.support = "1";
				} catch (Exception exception) {
					exception.printStackTrace();
					break;
				}
			}
			
			try {
				postAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText(R.string.luntan_iiyi_tiezi_detail);
		// Hidden until the first page loads; case 0 of onResponseSuccess makes it visible.
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		listView.setAdapter(postAdapter);
	}

	/**
	 * 跟随者分页，动态追加数据
	 * 
	 * @param response
	 */
	private void handlePageData(String response) {
		// A new reply is added to the list only when the last page is shown and still has room:
		// page 1 holds the opening post plus 20 replies (up to 21 items), later pages hold 20.
		if (currentPage2 == totalPages) {
			if ((currentPage2 == 1 && posts.size() < 21)
					|| (currentPage2 > 1 && posts.size() < 20)) {
				// 最后一页
				PostBean bean = null;
				try {
					ForumDataRequest.init();
					bean = ForumDataRequest.parsePost(new JSONObject(response));
					if (posts.size() > 0) {
						// The new reply's floor is set from the floor of the last loaded item;
						// with an empty list the parsed value is kept.
						bean.floor = posts.get(posts.size() - 1).floor + 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A reply that failed to parse is not added and the page count stays the same.
				if (bean != null) {
					posts.add(bean);
					postAdapter.notifyDataSetChanged();
				}
			} else {
				// The last page is full, so the reply lands on a new page, e.g. 21 posts (1 page)
				// become 22, and ceil(21/20) gives 2 pages.
				totalPosts = totalPosts + 1;
				if (totalPosts > 1) {
					totalPages = (int) Math
							.ceil((totalPosts - 1) / 20.0);
				} else {
					totalPages = 1;
				}
				if (totalPages <= 1) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				pageNumText.setText(String.valueOf(currentPage2) + "/"
						+ totalPages);
			}
		} else {
			// Viewing an earlier page leaves the list and page label unchanged; only the totals
			// grow, so the next page load shows the new count.
			totalPosts = totalPosts + 1;
			if (totalPosts > 1) {
				totalPages = (int) Math
						.ceil((totalPosts - 1) / 20.0);
			} else {
				totalPages = 1;
			}
		}
	}

	/**
	 * 回调方法 0、更多  1、回复
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: { // "更多"操作
				if (data != null) {
					// The detail screen can return a reply and a new like count in one result;
					// both are checked.
					if (data.getBooleanExtra("reply", false)) {  // 评论的回调方法
						handlePageData(data.getStringExtra("data"));
					}
					// 点赞操作
					String support = data.getStringExtra("support");
					if (!TextUtils.isEmpty(support)) {
						// Writes back to the post chosen when the detail screen was opened.
						selectedPost.support = support;
						postAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 1: {  // 评论操作
				if (data != null) {
					handlePageData(data.getStringExtra("data"));
				}
				break;
			}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.net_error_btn:
			// Retry after a network error reloads the page in targetPage.
			onDataLoaded(0);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first page is requested as soon as the activity is created.
		onDataLoaded(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void onRightAction() {
		// Replying to the thread needs the loaded detail; before the first page arrives the button
		// does nothing.
		if(threadDetail == null || threadDetail.post == null){
			return;
		}
		String uid = UserSession.getUid(getApplicationContext());
		if (uid != null) {
			Intent intent = new Intent(getApplicationContext(),
					LuntanReplyActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("tid", threadDetail.post.tid);
			intent.putExtra("fid", threadDetail.post.fid);
			intent.putExtra("touid", threadDetail.post.authorId);
			intent.putExtra("username", UserSession.userInfo.username);
			intent.putExtra("floor", threadDetail.post.floor);
			intent.putExtra("pid", threadDetail.post.pid);
			intent.putExtra("tousername", threadDetail.post.username);
			// Uses code 1 like the per-post reply button, so the result goes through
			// handlePageData.
			startActivityForResult(intent, 1);
			ActivityUtils.applyTransition(this);
		}
	}
}
