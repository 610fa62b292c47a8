/*
 * Shows one case thread in pages of 20 replies. Page 1 is fetched from the show endpoint and also
 * carries the case title, author, collected state and reply count; later pages come from the coms
 * endpoint. In onResponseSuccess, code 0 replaces the shown replies, code 1 toggles the collected
 * state, and code 2 adds one to selectedReply's support count. In this class, the inherited
 * `loading` field holds whether the case is collected. Replies written in CaseReplyActivity or
 * CommonPageDetailActivity come back through onActivityResult to onReplyLoaded. That method
 * appends the reply when there is room on the last page; otherwise it only raises replyCount and
 * totalPages.
 */
package com.telreza.basic.android.apps.bingli.activity;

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
import com.telreza.basic.android.apps.bingli.adapter.CaseDetailAdapter;
import com.telreza.basic.android.apps.bingli.bean.CaseDetailInfo;
import com.telreza.basic.android.apps.bingli.bean.CaseReply;
import com.telreza.basic.android.apps.bingli.parser.CaseParser;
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

public class CaseDetailActivity extends CommonPageActivity implements
		ListItemCallback {

	/**
	 * Total posts in the thread, including the top post; the page count is computed from
	 * replyCount minus one.
	 */
	private int replyCount;
	public CaseDetailAdapter adapter;
	public List<CaseReply> replies;
	public String caseId;
	public String caseTitle;
	public String authorName;
	/**
	 * Set by the expand and support buttons; the support request and the returned support value
	 * both act on this reply.
	 */
	CaseReply selectedReply;

	/**
	 * Appends only when the shown page is the last one and has room: page 1 holds up to 21 entries
	 * and later pages up to 20. The new reply's floor is the last floor plus one, so a last floor
	 * of 7 gives 8. If the JSON does not parse, nothing is added.
	 */
	private void onReplyLoaded(String data) {
		if (currentPage2 == totalPages) {
			if ((currentPage2 == 1 && (replies.size() < 21)) || ((currentPage2 > 1) && (replies
					.size() < 20))) {
				CaseReply reply = null;
				try {
					CaseParser.getInstance();
					reply = CaseParser.parseReply(new JSONObject(data));
					if (replies.size() > 0) {
						reply.floor = replies.get(replies.size() - 1).floor + 1;// 回帖列表的最后一个，设置楼层
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (reply != null) {
					replies.add(reply);
					adapter.notifyDataSetChanged();
				}
			} else {
				// The page is full, so the reply goes to a new page. For example, replyCount 21
				// becomes 22, giving ceil(21 / 20.0) = 2 pages; the bottom bar is shown and the
				// label reads "1/2".
				replyCount++;
				if (replyCount > 1) {
					totalPages = (int) Math.ceil((replyCount - 1) / 20.0);
				} else {
					totalPages = 1;
				}
				if (totalPages <= 1) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				pageNumText.setVisibility(View.VISIBLE);
				pageNumText.setText(currentPage2 + "/" + totalPages);
			}
		} else {
			// When the shown page is not the last one, only the counters change and no visible
			// element is updated.
			replyCount++;
			if (replyCount > 1) {
				totalPages = (int) Math.ceil((replyCount - 1) / 20.0);
			} else {
				totalPages = 1;
			}
		}
	}

	@Override
	public final void onNetworkError(int requestCode, int type) {
		// Loading is hidden for every error type; only type 0 is passed on to the base class.
		hideLoading();
		switch (type) {
		case 0:
			super.onNetworkError(requestCode, type);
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
	public final void onDataLoaded(int requestCode, Object... args) {
		super.onDataLoaded(requestCode, args);
		String uid = UserSession.getUid(CaseDetailActivity.this);
		HttpParams params;
		switch (requestCode) {
		case 0:// 获取主题详情
			// Nothing is requested when no uid is stored. The request uses targetPage with a limit
			// of 20, and every page after page 1 adds type=news and uses the comments endpoint.
			if (!TextUtils.isEmpty(uid)) {
				showLoading();
				params = new HttpParams();
				params.put("uid", UserSession.userInfo.uid);
				params.put("cid", caseId);
				params.put("page", String.valueOf(targetPage));
				params.put("limit", "20");
				if (targetPage == 1) {
					httpRequest.get("http://api.casebook.example/app/v6/case/show/",
							params, requestCallback, requestCode);
				} else {
					params.put("type", "news");
					httpRequest.get("http://api.casebook.example/app/v6/case/coms/",
							params, requestCallback, requestCode);
				}
			}
			break;
		case 1:// 收藏帖子(第一层)
			// loadingFlags[1] blocks repeat taps while a collect request is in flight. A collected
			// case (loading true) sends delcoll; otherwise addcoll is sent.
			if (!TextUtils.isEmpty(uid) && !loadingFlags[1]) {
				loadingFlags[1] = true;
				showLoading();
				params = new HttpParams();
				params.put("uid", uid);
				params.put("ids", caseId);
				if (loading) {
					params.put("op", "delcoll");
				} else {
					params.put("op", "addcoll");
				}
				httpRequest.get("http://api.casebook.example/app/v6/case/opertion/",
						params, requestCallback, requestCode);
			}
			break;
		case 2:// 支持(所有层的支持)
			if (!TextUtils.isEmpty(uid) && !loadingFlags[2]
					&& selectedReply != null) {
				showLoading();
				loadingFlags[2] = true;
				params = new HttpParams();
				params.put("uid", uid);
				// 判断是第一层还是其他层
				if (selectedReply.floor == 1) {
					params.put("ids", caseId);
					params.put("op", "top_support");
				} else {
					params.put("ids", selectedReply.id);
					params.put("op", "support");
				}

				httpRequest.get("http://api.casebook.example/app/v6/case/opertion/",
						params, requestCallback, requestCode);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public final void onItemChildClick(View view, int position) {
		CaseReply reply = (CaseReply) adapter.getItem(position);
		switch (view.getId()) {
		case R.id.adapter_common_luntan_page_detail_header_iv:// 查看用户主页
			String uid = UserSession.getUid(CaseDetailActivity.this);
			// Tapping your own avatar switches to the home tab; tapping any other user's avatar
			// opens that user's page with their uid as fid.
			if (null != uid && uid.equals(reply.uid)) {
				startActivity(new Intent(CaseDetailActivity.this,
						HomeTabActivity.class));
				AppUtils.switchTab(getApplicationContext(), "TabYingYong");
			} else {
				Intent intent = new Intent(CaseDetailActivity.this,
						OtherPersonalCenterActivity.class);
				intent.putExtra("fid", reply.uid);
				startActivity(intent);
			}
			break;
		case R.id.adapter_common_luntan_page_detail_more_tv:// 展开按钮
			// Remembered so that a support value returned from the detail screen (request code 0)
			// can be written back to this reply.
			selectedReply = reply;
			Intent intent = new Intent(getApplicationContext(),
					CommonPageDetailActivity.class);
			intent.putExtra("title", reply.title);
			intent.putExtra("avatar", reply.avatar);
			intent.putExtra("name", reply.userName);
			intent.putExtra("floor", reply.floor);
			intent.putExtra("from", reply.from);
			intent.putExtra("date", reply.date);
			intent.putExtra("content", reply.content);
			intent.putExtra("support", reply.support);
			intent.putExtra("cid", caseId);
			intent.putExtra("id", reply.id);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.adapter_common_luntan_page_detail_support_btn:
			selectedReply = reply;
			onDataLoaded(2);
			break;
		case R.id.adapter_common_luntan_page_detail_reply_btn:
			// 回复所有层的楼层
			uid = UserSession.getUid(getApplicationContext());
			if (null != uid) {
				Intent replyIntent = new Intent(getApplicationContext(),
						CaseReplyActivity.class);
				replyIntent.putExtra("cid", caseId);
				replyIntent.putExtra("uid", uid);
				replyIntent.putExtra("toid", reply.id);
				replyIntent.putExtra("floor", reply.floor);
				replyIntent.putExtra("tousername", reply.userName);
				startActivityForResult(replyIntent, 1);
			}
			break;
		case R.id.adapter_common_luntan_page_detail_collect_btn:
			onDataLoaded(1);
			break;
		case R.id.adapter_common_luntan_page_detail_share_btn:
			Intent shareIntent = new Intent(CaseDetailActivity.this,
					CommonShareActivity.class);
			String mContent = "[诊疗病例]#" + caseTitle + "# "
					+ getString(R.string.share_urls) + " 来自  @病例通";// 分享的内容
			shareIntent.putExtra("content", mContent);
			startActivity(shareIntent);
			ActivityUtils.applyTransition(this);
			break;
		}
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		// Both image caches are cleared before this screen loads; caseId comes from the cid extra.
		ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_small").clearCache();
		ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_big").clearCache();
		caseId = getIntent().getStringExtra("cid");
		replies = new ArrayList<CaseReply>();// 主题存放列表
		adapter = new CaseDetailAdapter(CaseDetailActivity.this, replies,
				CaseDetailActivity.this,
				ScreenUtils.getInstance(CaseDetailActivity.this).screenWidth);
	}

	@Override
	public final void onImageClick(int fatherPosition, int childPosition) {
		CaseReply reply = (CaseReply) adapter.getItem(fatherPosition);
		// Collects the URLs of all images in the tapped row; childPosition tells the browser which
		// one to show first.
		ArrayList<String> imgs = new ArrayList<String>();
		for (int i = 0; i < reply.images.size(); i++) {
			imgs.add(reply.images.get(i).imageUrl);
		}
		Intent intent = new Intent(getApplicationContext(),
				BrowseImgActivity.class);
		intent.putExtra("img", imgs);
		intent.putExtra("position", childPosition);
		startActivity(intent);
	}

	@Override
	protected final void onResponseSuccess(String res, int requestCode) {
		super.onResponseSuccess(res, requestCode);
		switch (requestCode) {
		case 0:
			try {
				// currentPage2 takes targetPage before parsing, and the list is cleared before the
				// parse, so a JSONException leaves it empty.
				currentPage2 = targetPage;
				bottomLayout.setVisibility(View.VISIBLE);
				replies.clear();
				CaseParser.getInstance();
				CaseDetailInfo caseDetail = CaseParser.parseDetail(res, currentPage2);
				replies.addAll(caseDetail.replies);
				adapter.notifyDataSetInvalidated();
				// Title, author, collected state and reply count come only from page 1.
				if (currentPage2 == 1) {
					rightButton.setVisibility(View.VISIBLE);
					caseTitle = caseDetail.title;
					authorName = caseDetail.authorName;
					loading = caseDetail.collected;
					replyCount = caseDetail.replyCount;
					if (replyCount > 1) {
						// 41 posts give ceil(40 / 20.0) = 2 pages and 42 posts give 3; a count of
						// 1 or less gives 1 page, and the bottom bar is hidden.
						totalPages = (int) Math.ceil((replyCount - 1) / 20.0);
					} else {
						totalPages = 1;
					}

					if (totalPages <= 1) {
						bottomLayout.setVisibility(View.GONE);
					} else {
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
				pageNumText.setText(currentPage2 + "/" + totalPages);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// Flips the collected state and, while page 1 is shown, copies it onto the first entry
			// as "0" or "1" so the adapter redraws it.
			if (loading) {
				loading = false;
				showToast(R.string.collect_cancel_success);
				if ((currentPage2 == 1) && replies.size() > 0) {
					replies.get(0).collected = "0";
					adapter.notifyDataSetChanged();
				}
			} else {
				loading = true;
				showToast(R.string.collect_success);
				if ((currentPage2 == 1) && replies.size() > 0) {
					replies.get(0).collected = "1";
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case 2:
			try {
				// A support value of "4" becomes "5". A value that is not a number is reset to "1"
				// and no success toast is shown.
				selectedReply.support = String.valueOf(Integer.parseInt(selectedReply.support) + 1);
				showToast(R.string.support_success);
			} catch (Exception e) {
				e.printStackTrace();
				selectedReply.support = "1";
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText(R.string.case_detail_title);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		listView.setAdapter(adapter);
	}

	@Override
	protected final void exitApp() {
		// RESULT_OK is returned only when the case is not collected; the base class then handles
		// the exit.
		if (!loading) {
			setResult(RESULT_OK);
		}
		super.exitApp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Code 0 comes from the expanded reply screen, which
		// may return a new reply and a new support value; code 1 comes from a reply screen.
		if (resultCode == RESULT_OK) {
			String content;
			switch (requestCode) {
			case 0:// 展开按钮返回
				if (null != data) {
					if (data.getBooleanExtra("reply", false)) {
						content = data.getStringExtra("data");
						onReplyLoaded(content);// 回复一夹层
					}
					// 判断是否有支持
					String support = data.getStringExtra("support");
					if (!TextUtils.isEmpty(support)) {
						selectedReply.support = support;
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:// 回复按钮返回
				if (null != data) {
					content = data.getStringExtra("data");
					onReplyLoaded(content);// 回复二夹层
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.net_error_btn:
			// The network-error retry button requests the current targetPage again.
			onDataLoaded(0);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the page chosen by targetPage as soon as the screen is created.
		onDataLoaded(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void onRightAction() {
		String uid = UserSession.getUid(getApplicationContext());
		if (uid != null) {
			Intent intent = new Intent(getApplicationContext(),
					CaseReplyActivity.class);
			intent.putExtra("cid", caseId);
			intent.putExtra("uid", uid);
			intent.putExtra("floor", 1);
			intent.putExtra("tousername", authorName);
			startActivityForResult(intent, 1);
			ActivityUtils.applyTransition(this);
		}
	}
}
