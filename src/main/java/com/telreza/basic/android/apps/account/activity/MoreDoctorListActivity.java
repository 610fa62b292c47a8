/*
 * Shows a pull-to-refresh list of doctors fetched for the uid and username passed in the intent.
 * From the list the user can follow a doctor or open a profile, and the screen closes when the
 * close-friends-list broadcast arrives. Requests go through onDataLoaded with a loader id: 0 is a
 * full load, 1 is a follow and 2 is a pull-down refresh. loadingFlags guards against repeats,
 * except that a follow is blocked in onItemAction instead. Replies come back to onResponseSuccess
 * with the same id. Loads 0 and 2 both parse through DoctorCacheHelper into doctorList, which the
 * adapter reads directly. A successful follow restyles the tapped button and then runs a full
 * load.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.adapter.DoctorListAdapter;
import com.telreza.basic.android.apps.account.bean.CommonDoctorBean;
import com.telreza.basic.android.apps.account.data.DoctorCacheHelper;
import com.telreza.basic.android.apps.account.listener.DoctorItemListener;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.util.LinkedList;
import java.util.List;

public class MoreDoctorListActivity extends BaseZlzsRefreshListActivity implements DoctorItemListener {

	/**
	 * Pull-to-refresh wrapper; the inherited listView field holds the ListView inside it.
	 */
	private PullToRefreshListView listView2;

	/**
	 * Backing list shared with the adapter; it is changed in place and then the adapter is
	 * notified, so it must never be swapped for a new instance.
	 */
	private LinkedList<CommonDoctorBean> doctorList = new LinkedList<CommonDoctorBean>();

	private DoctorListAdapter adapter;

	private TextView emptyView;

	private String uid;

	private String userName;

	/**
	 * Row index of the pending follow, read back when loader 1 succeeds.
	 */
	private int clickedPosition;

	private CommonDoctorBean selectedDoctor;

	private ImageLoader imageHandle;

	private IntentFilter filter = new IntentFilter();

	/**
	 * Finishes this activity when the close broadcast arrives; unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new CloseFriendsReceiver(this);

	private Button attentionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "img_small" loader is paused and resumed along with the activity lifecycle.
		imageHandle = ImageLoaderManager.getInstance(this).getLoader("img_small");
		inflateContent(R.layout.activity_friend_list_layout);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		userName = intent.getStringExtra("username");
		// Views and the adapter must exist before the first request, because its reply fills
		// doctorList and toggles emptyView.
		onLoadData();
		onDataLoaded(0);
		filter.addAction("com.telreza.basic.android.intent.ACTION_CLOSE_FRIENDS_LIST");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		attentionButton = null;
		selectedDoctor = null;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public final void onLoadData() {
		// getContentView supplies the inner ListView that the adapter and item clicks use.
		listView2 = (PullToRefreshListView) findViewById(R.id.activity_friend_list_layout_lv);
		listView = (ListView) listView2.getContentView();
		setupRefreshList(listView2);
		findViewById(R.id.activity_friend_list_layout_tv_more_doctor).setVisibility(View.GONE);
		emptyView = (TextView) findViewById(R.id.view_defalut_empty_tv_no_data);
		emptyView.setVisibility(View.INVISIBLE);
		adapter = new DoctorListAdapter(this, doctorList, true);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		// Kept hidden until the first successful response makes it visible.
		listView2.setVisibility(View.GONE);
		listView2.setOnPullDownListener(new PullDownListener(MoreDoctorListActivity.this));
		listView.setDividerHeight(0);
	}

	@Override
	public void onClick(View acticonView) {
		super.onClick(acticonView);

		switch (acticonView.getId()) {
			case R.id.title_btn_left:
				finish();
				ActivityUtils.afterFinish(this);
				break;

			case R.id.title_btn_right:
				// Refresh clears the current rows first, so the reply replaces them instead of
				// adding to them; nothing happens while a full load is pending.
				if (!loadingFlags[0]) {
					showFooter();
					onDataLoaded(0);
				}

				break;

			case R.id.net_error_btn:
				if (!loadingFlags[0]) {
					onDataLoaded(0);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public final void onInitData() {
		titleText.setText(getResources().getString(R.string.user_more_doctor_friends));
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText("刷新");
	}

	@Override
	public final void onListItemClick(AdapterView<?> adapterView, View view, int position,
	        long id) {

		super.onListItemClick(adapterView, view, position, id);
		// Positions outside doctorList are ignored, for example position 5 when the list holds 5
		// doctors.
		if (position < 0 || position > doctorList.size() - 1) {
			return;
		}

		selectedDoctor = doctorList.get(position);
		openPersonalCenter(selectedDoctor.uid);
	}

	@Override
	public final void onItemAction(View actionView, int position, int action) {
		// No bounds check here, unlike onListItemClick, so the adapter must pass a position inside
		// doctorList. A follow request already in flight is not repeated.
		if (action == 1 && loadingFlags[1]) {
			return;
		}
		selectedDoctor = doctorList.get(position);
		switch (action) {
			case 1:
				// 关注
				if (selectedDoctor.isFriend == 0) {
					clickedPosition = position;
					attentionButton = (Button) actionView;
					// Remembered so the success handler for loader 1 can mark this row and restyle
					// this button.
					onDataLoaded(1, selectedDoctor.uid);
				}
				break;

			case 2:
				openPersonalCenter(selectedDoctor.uid);
				break;

			default:
				break;
		}
	}

	@Override
	public final void onDataLoaded(int loaderId, Object... params) {
		super.onDataLoaded(loaderId, params);

		switch (loaderId) {
			case 0:
				// A second full load is dropped while one is still pending.
				if (!loadingFlags[0]) {
					loadingFlags[0] = true;
					showLoading();
					HttpParams p = new HttpParams();
					p.put("uid", uid);
					p.put("username", userName);
					httpRequest.post(
					        "http://app.example/zlzs/v6/home/more", p,
					        requestCallback, loaderId);
				}

				break;
			// onItemAction sends no follow while loadingFlags[1] is set.
			case 1:
				// params[0] is the uid of the doctor picked in onItemAction.
				String fid = params[0].toString();
				showLoading();
				loadingFlags[1] = true;
				HttpParams p = new HttpParams();
				p.put("op", "add");
				p.put("fid", fid);
				// The follower is the signed-in user, so UserSession.userInfo must be set.
				p.put("uid", UserSession.userInfo.uid);
				httpRequest.post("http://app.example/zlzs/v6/home/attention/",
				        p, requestCallback, loaderId);
				break;
			case 2:
				// No showLoading here; the pull-to-refresh header shows progress instead.
				if (!loadingFlags[2]) {
					loadingFlags[2] = true;
					HttpParams p1 = new HttpParams();
					p1.put("uid", uid);
					p1.put("username", userName);
					httpRequest.post(
					        "http://app.example/zlzs/v6/home/more", p1,
					        requestCallback, loaderId);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected final void onResponseSuccess(String data, int loaderId) {
		super.onResponseSuccess(data, loaderId);

		// Every successful reply reveals the list and ends any refresh animation.
		listView2.setVisibility(View.VISIBLE);
		listView2.onRefreshComplete();

		switch (loaderId) {
			case 0:
				// 显示信息
				onShowMessage(data);
				break;
			case 1:
				// Uses the row and button stored by onItemAction, then reloads the whole list so
				// it matches the server.
				doctorList.get(clickedPosition).isFriend = 1;
				attentionButton.setText("已关注");
				attentionButton.setBackgroundResource(R.drawable.bg_already_attention);
				onDataLoaded(0);
				break;
			case 2:
				updateListViewTime(listView2);
				onRefreshMessage(data);
				break;

			default:
				break;
		}
	}

	@Override
	public final void onNetworkError(int loaderId, int error) {
		hideLoading();
		// Only error code 2 ends the pull-down animation; codes 0 and 1 take the base and toast
		// paths.
		switch (error) {
			case 0:
				super.onNetworkError(loaderId, error);
				break;
			case 1:
				showNetErrorToast(loaderId);
				break;

			case 2:
				// 显示刷新错误信息
				listView2.onRefreshComplete();
				updateListViewTime(listView2);

				showNetErrorToast(loaderId);

				break;

			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageHandle.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageHandle.resume();
	}

	/**
	 * 利用 message 显示获取到的数据
	 */
	@Override
	public final void onShowMessage(String message) {

		super.onShowMessage(message);
		try {

			// The old rows are cleared before parsing, so if the parse throws the list stays empty
			// and the catch only logs.
			if (doctorList.size() > 0) {
				doctorList.clear();
				adapter.notifyDataSetChanged();
			}
			DoctorCacheHelper.init();
			List<CommonDoctorBean> doctors = DoctorCacheHelper.queryDoctors(message);
			// A null or empty parse result adds nothing, and the empty view then shows.
			if (doctors != null && doctors.size() > 0) {
				doctorList.addAll(doctors);
				adapter.notifyDataSetChanged();
			}

			if (adapter.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onRefreshMessage(String message) {
		super.onRefreshMessage(message);
		try {
			// showFooter empties the list first, so a pull-down also replaces rows rather than
			// appending.
			showFooter();
			DoctorCacheHelper.init();
			List<CommonDoctorBean> doctors = DoctorCacheHelper.queryDoctors(message);
			if (doctors != null && doctors.size() > 0) {
				doctorList.addAll(doctors);
				adapter.notifyDataSetChanged();
			}

			if (adapter.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears doctorList and notifies the adapter only when there were rows to remove.
	 */
	private void showFooter() {
		if (doctorList.size() > 0) {
			doctorList.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when the user is logged out; tapping your own uid selects the "TabYingYong" tab
	 * and starts HomeTabActivity instead of a profile.
	 */
	private void openPersonalCenter(String touid) {
		// 跳转到个人中心
		if (UserSession.loggedIn) {
			// 点击他人跳转到医友详情，点击本人回到首页
			if (!UserSession.userInfo.uid.equals(touid)) {
				Intent intent = new Intent(this, OtherPersonalCenterActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("fid", touid);
				startActivity(intent);
				ActivityUtils.applyTransition(this);
			} else {
				Intent intent = new Intent(this, HomeTabActivity.class);
				AppUtils.switchTab(getApplicationContext(), "TabYingYong");
				startActivity(intent);
			}

		}
	}

	/**
	 * 收到关闭医友列表的广播时关闭本页
	 */
	static final class CloseFriendsReceiver extends BroadcastReceiver {
		private final MoreDoctorListActivity activity;

		CloseFriendsReceiver(MoreDoctorListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finish();
		}
	}

	/**
	 * 下拉刷新推荐医生（任务2）
	 */
	static final class PullDownListener implements PullToRefreshBase.OnPullDownListener {
		private final MoreDoctorListActivity activity;

		PullDownListener(MoreDoctorListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDown() {
			activity.onDataLoaded(2);
		}
	}
}
