/*
 * Shows a paged list of users, either the fans or the followed users of the user named by the
 * "fid" extra, and lets the signed-in user follow or unfollow them. Every request leaves through
 * onDataLoaded, which picks an endpoint and a request code. onResponseSuccess routes each reply by
 * that code: 0 appends a page through onLoadEmpty, 1 replaces the list after pull-to-refresh
 * through onRefreshMessage, and 3 flips a follow state. pageNum and doctorList are shared by all
 * these paths, and loadingFlags entries stop a second request of the same kind from starting while
 * the flag is set.
 */
package com.telreza.basic.android.apps.account.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.adapter.DoctorListAdapter;
import com.telreza.basic.android.apps.account.bean.CommonDoctorBean;
import com.telreza.basic.android.apps.account.listener.DoctorItemListener;
import com.telreza.basic.android.apps.account.data.DoctorCacheHelper;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class UserFriendListActivity extends BaseZlzsRefreshListActivity 
										implements AbsListView.OnScrollListener ,
															DoctorItemListener{
	/**
	 * Id of the user whose list is shown, sent as "fid" with every page request and read from the
	 * intent in onInitView.
	 */
	private String targetFid;
	/**
	 * A value of 2 selects the friends endpoint and any other value the fans endpoint; 1 and 2
	 * also choose the title and empty text in onCreate.
	 */
	private int fromType;
	
	private DoctorListAdapter adapter;
	private PullToRefreshListView refreshListView3;
	private TextView emptyView;
	private TextView moreDoctorText ;
	
	private String emptyText;
	
	/**
	 * The adapter holds this reference, so the list is cleared and refilled in place rather than
	 * reassigned.
	 */
	private LinkedList<CommonDoctorBean> doctorList = 
										new LinkedList<CommonDoctorBean>();
	
	private ImageLoader imageLoader;
	private int lastVisibleItem = 0;
	
	/**
	 * Passed to the adapter constructor in onLoadData, so it must be set before that call, as
	 * onCreate does.
	 */
	private boolean showFollowButton = false;
	//标识是否是来查看其他用户的粉丝或关注信息
	private boolean lookOther;
	
	/**
	 * Last page number requested; each request increments it before sending, so the first request
	 * asks for page 1.
	 */
	int pageNum = 0;
	/**
	 * Row and button of the latest follow action; the reply for request code 3 updates these two,
	 * so only the most recent action is reflected.
	 */
	private CommonDoctorBean selectedBean;
	private Button attentionButton;
	
	private IntentFilter closeFilter = new IntentFilter();
	/**
	 * The right title button broadcasts this action, so pressing it closes this screen along with
	 * any other receiver registered for the action.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						finish();
					}
				};
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen; for example, a first row of 5 with 8 rows visible gives
		// 12.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // With 20 rows the end counts as reached once lastVisibleItem is 19 or more; then, if
	    // hasMore is false, the next page is requested behind a progress footer.
	    if (lastVisibleItem >= doctorList.size() - 1 && !hasMore) {
    		setLoadState(1, -1);
    		onDataLoaded(3, new Object[0]);
	    }else {
        	hideFooter();
	    }
	}
	

	@Override
	public void onRefreshMessage(String result) {
		super.onRefreshMessage(result);
		// Pull-to-refresh reply: the old rows are dropped before parsing, so the list holds only
		// the new first page, and stays empty if parsing throws.
		try {
			if (doctorList != null) {
				doctorList.clear();
				adapter.notifyDataSetChanged();
			}
			DoctorCacheHelper.init() ;
			List<CommonDoctorBean> datas = 
					DoctorCacheHelper.queryDoctors(result);
			
			if (datas != null && datas.size() > 0) {
				doctorList.addAll(datas);
				// A full page of 20 leaves hasMore false, which lets onScrollStateChanged ask for
				// the next page; a shorter page sets it true and hides the footer.
				if (datas.size() < 20) {
					hasMore = true;
					hideFooter();
				}else {
					hasMore = false;
				}
				adapter.notifyDataSetChanged();
			}
			// Checked even when nothing was parsed, so an empty reply shows emptyText.
			if (adapter.isEmpty()) {
				emptyView.setText(emptyText);
				emptyView.setVisibility(View.VISIBLE);
			}else {
				emptyView.setVisibility(View.INVISIBLE);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLoadEmpty(String result) {
		super.onLoadEmpty(result);
		// Reply for request code 0, which covers the first load and scroll loads; parsed rows are
		// appended after the existing ones. An empty or missing result sets hasMore true, so
		// reaching the end stops asking for pages.
		try {
			DoctorCacheHelper.init() ;
			List<CommonDoctorBean> datas = 
					DoctorCacheHelper.queryDoctors(result);
			
			if (datas != null && datas.size() > 0) {
				// Same page-size rule as in onRefreshMessage.
				if (datas.size() < 20) {
					hasMore = true;
					hideFooter();
				}else {
					hasMore = false;
				}
				doctorList.addAll(datas);
				adapter.notifyDataSetChanged();
			}else {
				hasMore = true;
			}
			if (adapter.isEmpty()) {
				emptyView.setText(emptyText);
				emptyView.setVisibility(View.VISIBLE);
			}else {
				emptyView.setVisibility(View.INVISIBLE);
			}
			hideFooter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemAction(View itemView, int position, int action) {
		// position indexes doctorList directly, so the adapter must hand over indices into that
		// same list. A follow request already in flight is not repeated; the flag checked here is
		// the one case 1 of onDataLoaded sets.
		if (action == 1 && loadingFlags[3]) {
			return;
		}
		// Kept for the reply to request 3, which flips isFriend on this same object.
		selectedBean = doctorList.get(position);
		switch (action) {
		case 1:
			if (UserSession.loggedIn
					&& UserSession.userInfo.uid.equals(selectedBean.uid)) {
				showToast("不能关注自己");
				return ;
			}
			attentionButton = (Button) itemView;
			// The third argument becomes the op: true, when isFriend is 0, sends add, and false
			// sends del.
			onDataLoaded(1, selectedBean.uid, selectedBean.isFriend == 0); 
			break;
		case 2:
			this.openUserProfile(selectedBean.uid);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onListItemClick(parent, view, position, id);
		// Positions outside doctorList, such as -1 or doctorList.size(), open nothing.
		if (position >= 0 && position <= doctorList.size() - 1 ) {
			this.openUserProfile(doctorList.get(position).uid); 
		}
	}
	
	@Override
	public void onInitView() {
		Intent intent = getIntent();
		// A missing extra gives -1, which picks the fans endpoint and leaves the title and
		// emptyText unset.
		fromType = intent.getIntExtra("from", -1);
		targetFid = intent.getStringExtra("fid");
		lookOther = intent.getBooleanExtra("lookOther", false);
	}

	
	@Override
	protected void onResponseSuccess(String result, int requestCode) {
		super.onResponseSuccess(result, requestCode);
		// The list stays GONE from onLoadData until the first successful reply.
		refreshListView3.setVisibility(View.VISIBLE);
		refreshListView3.onRefreshComplete();
		refreshListView3.onRefreshComplete();
		switch (requestCode) {
		case 0:
			this.onLoadEmpty(result);
			break;
			
		case 1:
			onRefreshMessage(result);
			this.addFooter(refreshListView3.getContentView());
			break;
			
		// A success on request 3 shows the op sent: "add" for a user not followed, else "del". The
		// button changed is the one kept from the last onItemAction.
		case 3:
			UserSession.attentionChanged = true;
			boolean added = selectedBean.isFriend == 0;
			selectedBean.isFriend = added ? 1 : 0;
			showToast(added ? R.string.add_attention_success : R.string.cancel_attention_success);
			attentionButton.setText(added ? R.string.user_already_attention : R.string.user_attention);
			attentionButton.setBackgroundResource(added ? R.drawable.bg_already_attention : R.drawable.bg_attention);
			adapter.notifyDataSetChanged();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onInitData() {
		// The right button sends the close broadcast in onClick, and the left one finishes the
		// screen.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.selector_btn_go_to_home);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
	}
	
	@Override
	public void onLoadData() {
		// Builds the list and adapter; reply handlers use adapter and emptyView, so this must run
		// before any reply arrives.
		refreshListView3 = (PullToRefreshListView) findViewById(R.id.activity_friend_list_layout_lv);
		moreDoctorText = (TextView) findViewById(R.id.activity_friend_list_layout_tv_more_doctor);
		moreDoctorText.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.view_defalut_empty_tv_no_data);
		setupListView(refreshListView3.getContentView());
		adapter = new DoctorListAdapter(this, doctorList, showFollowButton);
		adapter.setListener(this);
		listView = (ListView) refreshListView3.getContentView();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshListView3.setVisibility(View.GONE);
		refreshListView3.setOnPullDownListener(new PullToRefreshListView.OnPullDownListener() {

			public void onPull() {
			}

			public void onLoadMore() {
				UserFriendListActivity.this.onLoadMore();
			}

			@Override
			public void onPullDown() {
				//下拉刷新时从第一页重新加载
				hasMore = false;
				// Resetting to 0 makes the refresh ask for page 1 again, and hasMore false lets
				// scrolling load further pages after it.
				pageNum = 0;
				onDataLoaded(2, new Object[0]);
			}
		});
		listView.setDividerHeight(0);
	}
	
	@Override
	public void onLoadMore() {
	    // Skipped while a list load holds flag 0, so pageNum is not advanced twice.
	    if (!loadingFlags[0]) {
	    	this.setLoadState(1, -1);
	    	this.onDataLoaded(3, new Object[0]);
	    }
	}
	
	@Override
	public void onDataLoaded(int requestCode, Object... data) {
		super.onDataLoaded(requestCode, data);
		// Every request hides the empty message; the reply decides whether it shows again.
		emptyView.setVisibility(View.INVISIBLE);
		HttpParams params;
		switch (requestCode) {
		case 0:
			this.loadList(true);
			break;
		case 1:
			String targetId = data[0].toString();
			boolean star = (Boolean) data[1];
			// While set, onItemAction ignores further follow taps.
			loadingFlags[3] = true;
			showLoading();
			params = new HttpParams();
			if (star) params.put("op", "add");
			else params.put("op", "del");
			params.put("fid", targetId);
			params.put("uid", UserSession.userInfo.uid);
			this.httpRequest.post("http://iapp.medapp.example/zlzs/v6/home/attention/", params, this.requestCallback, 3);
			break;
		case 3:
			this.loadList(false);
			break;
		case 2:
			// Refresh checks only flag 1, not flag 0, so it is not blocked by a pending scroll
			// load; its reply comes back as request code 1.
			if (!loadingFlags[1]) {
				loadingFlags[1] = true;
				params = new HttpParams();
				params.put("fid", targetFid);
				if(UserSession.loggedIn)
					params.put("uid", UserSession.userInfo.uid);
				params.put("page", ++pageNum + "");
				params.put("limit", "20");
				if (fromType == 2) {
					this.httpRequest.post("http://iapp.medapp.example/zlzs/v6/home/friends/", params, this.requestCallback, 1);
				}else {
					this.httpRequest.post("http://iapp.medapp.example/zlzs/v6/home/fans/", params, this.requestCallback, 1);
				}
			}
			break;
		default:
			break;
		}
	}

	private void loadList(boolean showProgress) {
		// Shared by request 0 and scroll loads; both reply with code 0, so their rows are
		// appended. A progress view shows only for request 0.
		if (!loadingFlags[0]) {
			loadingFlags[0] = true;
			if (showProgress)showLoading();
			HttpParams params = new HttpParams();
			params.put("fid", targetFid);
			if(UserSession.loggedIn)
				params.put("uid", UserSession.userInfo.uid);
			params.put("page", ++pageNum + "");
			params.put("limit", "20");
			if (fromType == 2) {
				this.httpRequest.post("http://iapp.medapp.example/zlzs/v6/home/friends/", params, this.requestCallback, 0);
			}else {
				this.httpRequest.post("http://iapp.medapp.example/zlzs/v6/home/fans/", params, this.requestCallback, 0);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.net_error_btn:
			// Retries the first-load path from the network error view.
			if (!loadingFlags[0]) {
				onDataLoaded(0, new Object[0]);
			}
			break;
		case R.id.activity_friend_list_layout_tv_more_doctor :
			// Without a login the user is sent to the login screen instead.
			if (UserSession.loggedIn) {
				Intent intent = new Intent(this, MoreDoctorListActivity.class);
				intent.putExtra("uid", UserSession.userInfo.uid);
				intent.putExtra("username", UserSession.userInfo.username);
				this.startActivity(intent);
				ActivityUtils.applyTransition(this);
			}else {
				this.startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(this);
			}
			break;
		case R.id.title_btn_right:
			sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_CLOSE_FRIENDS_LIST"));
			break;
		case R.id.title_btn_left:
			finish();
			ActivityUtils.afterFinish(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "img_small" loader is resumed and paused with the activity, and its cache is cleared
		// in onDestroy.
		imageLoader = ImageLoaderManager.from(this).get("img_small");
		inflateContent(R.layout.activity_friend_list_layout);
		String titleStr = "";
		// Title, empty text and follow button depend on fromType and lookOther; with fromType 1
		// the button always shows, and with 2 it shows only when looking at another user.
		if(fromType == 1) {
			emptyText = "没有粉丝记录";
			if(lookOther) {
				showFollowButton = true;
				titleStr = "用户的粉丝";
			} else {
				showFollowButton = true;
				titleStr = "我的粉丝";
			}
		} else if(fromType == 2) {
			emptyText = "没有关注记录";
			if(lookOther) {
				showFollowButton = true;
				titleStr = "用户的医友";
			} else {
				showFollowButton = false;
				titleStr = "我的医友";
			}
		}
		titleText.setText(titleStr);
		// Runs after showFollowButton is chosen, since the adapter takes it at construction; the
		// first page request follows.
		onLoadData();
		onDataLoaded(0, new Object[0]);
		
		closeFilter.addAction("com.telreza.basic.android.intent.ACTION_CLOSE_FRIENDS_LIST");
		// Registered here and unregistered in onDestroy.
		registerReceiver(closeReceiver,closeFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoaderManager.from(this).get("img_small").clearCache();
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
	}

	@SuppressLint("NewApi")
	private void openUserProfile(String fid) {
		// Nothing opens without a login. Another user's id opens their personal center; one's own
		// id goes to the home tab and switches it to "TabYingYong".
		if(!UserSession.loggedIn){
			return;
		}
		if (!UserSession.userInfo.uid.equals(fid)) {
			Intent other_home_tent = new Intent(UserFriendListActivity.this, OtherPersonalCenterActivity.class);
			other_home_tent.putExtra("type", "0");
			other_home_tent.putExtra("fid",fid);
			startActivity(other_home_tent);
			ActivityUtils.applyTransition(UserFriendListActivity.this);
		}else {
			Intent intent = new Intent(UserFriendListActivity.this,HomeTabActivity.class);
			startActivity(intent);
			AppUtils.switchTab(getApplicationContext(), "TabYingYong");
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	} 

	@Override
	public void onNetworkError(int requestCode,int error_turn) {
		// Case 0 keeps rows already shown and sets load state 2; with no rows the full network
		// error view appears. The counter then steps back, so a retry asks for the same page:
		// pageNum 3 returns to 2 and the next request sends page 3.
		switch (error_turn) {
		case 0:
			if (doctorList != null && doctorList.size() > 0) {
				setLoadState(2, -1);
			}else{
				showNetError(requestCode);
				//防止网络连接错误显示加载更多
				hideFooter();
			}
			pageNum -- ;
			break;
			
		case 1:
			// Case 1 ends the pull-to-refresh and only shows a toast, leaving the list as it was.
			addFooter(refreshListView3.getContentView());
			refreshListView3.onRefreshComplete();
			showNetErrorToast(requestCode);
			//防止网络连接错误显示加载更多
			hideFooter();
			break;
		case 3:
			showNetErrorToast(requestCode);
			
		default:
			break;
		}
	}

}
