/*
 * Shows a leaderboard of users ranked by bean count. onCreate inflates a shared list layout,
 * onLoadData builds a header with three user slots and attaches the adapter, and onDataLoaded
 * posts a request whose reply reaches onResponseSuccess. The parsed users are appended to
 * beanList, the same list the BeanRankingAdapter was built on in onInitView, so the list rows and
 * the three header slots come from one collection. A tap on a header slot carries the user id as
 * the view tag, and onClick sends it either to the home tab or to another user's profile. Empty or
 * unparsable replies show a maintenance toast and leave through exitApp.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.OtherPersonalCenterActivity;
import com.telreza.basic.android.apps.yingyong.adapter.BeanRankingAdapter;
import com.telreza.basic.android.apps.yingyong.bean.RankingUser;
import com.telreza.basic.android.apps.yingyong.parser.BeanDataParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.ListViewUtil;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 爱医豆排行榜<br>
 * 
 */
public class IYIBeansRankingsActivity extends BaseZlzsLoadingActivity {

	/**
	 * Users in server order. rankingAdapter shares this list by reference, so appending here and
	 * then calling notifyDataSetChanged is how the rows get updated.
	 */
	private List<RankingUser> beanList;
	/** 排行榜列表 */
	private ListView rankingList;
	/** 排行榜适配器 */
	private BeanRankingAdapter rankingAdapter;
	/** 前三名用户列表 */
	private ViewGroup[] userItemViews = new ViewGroup[3];
	/** 前三名用户头像 */
	private ImageView[] faceViews = new ImageView[3];
	/** 前三名用户姓名 */
	private TextView[] nameViews = new TextView[3];
	/** 前三名用户排名 */
	private TextView[] rankingViews = new TextView[3];
	/** 前三名用户爱医豆数 */
	private TextView[] beansViews = new TextView[3];
	/** 头部 */
	private ViewGroup headerView;
	/** 图片加载器 */
	private ImageLoader imageLoader;

	@Override
	public final void onNetworkError(int loadId, int errorType) {
		// Adds nothing beyond the base class handling; a retry comes from the net_error_btn branch
		// of onClick.
		super.onNetworkError(loadId, errorType);
	}

	@Override
	public final void onDataLoaded(int loadId, Object... params) {
		super.onDataLoaded(loadId, params);
		showLoading();
		HttpParams httpParams = new HttpParams();
		// Posts with empty parameters under request id 0, and the reply is delivered to
		// onResponseSuccess. The net_error_btn click in onClick runs this again.
		httpRequest.post("http://api.medical.example/zlzs/v6/applica/beansrank", httpParams, requestCallback, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.page_common_list_layout);
		// onLoadData runs right after inflation because it looks up the list view in that layout.
		// It also calls setAdapter with rankingAdapter, so onInitView must already have run.
		onLoadData();
		onDataLoaded(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// imageLoader is created in onInitView; it is paused here and resumed in onResume, so
		// image loading follows the activity's visibility.
		imageLoader.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		beanList = new ArrayList<RankingUser>();
		// The loader is fetched by the key img_small from the app-wide manager and also passed to
		// the adapter, so header avatars and list rows use the same loader.
		imageLoader = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_small");
		rankingAdapter = new BeanRankingAdapter(this, beanList, this, imageLoader);
	}

	@Override
	protected final void onResponseSuccess(String data, int requestId) {
		super.onResponseSuccess(data, requestId);
		hideLoading();
		try {
			BeanDataParser.getInstance();
			// Parsed users are appended, not swapped in for earlier entries. A JSONException from
			// the parser skips straight to the outer catch.
			beanList.addAll(BeanDataParser.parseRankings(data));
			if (null != beanList && beanList.size() > 0) {
				// Fills exactly three header slots, with i running from 0 to 2. If only two users
				// come back, get(2) throws IndexOutOfBoundsException; the inner catch then shows
				// the maintenance toast, calls exitApp and stops the loop.
				for (int i = 0; i <= 2; i++) {
					try {
						RankingUser beanUser = beanList.get(i);
						// 用户
						userItemViews[i].setTag(beanUser.uid);
						// The uid tag is what the default branch of onClick reads to choose a
						// profile, and this activity is the slot's click listener.
						userItemViews[i].setOnClickListener(this);
						// 姓名
						nameViews[i].setText(beanUser.name);
						// 排名
						rankingViews[i].setText(getString(R.string.wealth_top_30_ranking, (i + 1)));
						// 豆数
						beansViews[i].setText(getString(R.string.wealth_top_30_beans_num, beanUser.beans));
						// 头像
						if (!TextUtils.isEmpty(beanUser.face)) {
							// The avatar is requested only when face is non-empty, with the
							// default doctor drawable as the third argument.
							imageLoader.display(faceViews[i], beanUser.face, R.drawable.ic_detault_doctor_big_img);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.data_maintaining);
						exitApp();
						break;
					}
				}
				// Runs after the header is filled, so the rows pick up the users already appended
				// to beanList.
				rankingAdapter.notifyDataSetChanged();
			} else {
				// An empty ranking is handled the same way as a parse failure.
				showToast(R.string.data_maintaining);
				exitApp();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(R.string.data_maintaining);
			exitApp();
		}
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		// The header inflated in onLoadData has its own back button, handled in onClick, so the
		// base title bar is hidden.
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		rankingList = (ListView) findViewById(R.id.page_common_list_listview);
		// Inflated with no parent so it can be passed to addHeaderView. The slot views below are
		// all looked up inside this header, not in the activity layout.
		headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.view_bean_rankings_header, null);
		headerView.findViewById(R.id.view_bean_rankings_header_btn_back).setOnClickListener(this);
		// first user
		userItemViews[0] = (ViewGroup) headerView.findViewById(R.id.view_bean_rankings_header_user02);
		faceViews[0] = (ImageView) headerView.findViewById(R.id.view_bean_rankings_header_user02_iv_face);
		nameViews[0] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user02_tv_uname);
		rankingViews[0] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user02_tv_ranking);
		beansViews[0] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user02_tv_beansnum);
		// second user
		userItemViews[1] = (ViewGroup) headerView.findViewById(R.id.view_bean_rankings_header_user01);
		faceViews[1] = (ImageView) headerView.findViewById(R.id.view_bean_rankings_header_user01_iv_face);
		nameViews[1] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user01_tv_uname);
		rankingViews[1] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user01_tv_ranking);
		beansViews[1] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user01_tv_beansnum);
		// third user
		userItemViews[2] = (ViewGroup) headerView.findViewById(R.id.view_bean_rankings_header_user03);
		faceViews[2] = (ImageView) headerView.findViewById(R.id.view_bean_rankings_header_user03_iv_face);
		nameViews[2] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user03_tv_uname);
		rankingViews[2] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user03_tv_ranking);
		beansViews[2] = (TextView) headerView.findViewById(R.id.view_bean_rankings_header_user03_tv_beansnum);
		// set adapter
		rankingList.addHeaderView(headerView);
		ListViewUtil.initListView(rankingList);
		rankingList.setDivider(null);
		rankingList.setDividerHeight(0);
		rankingList.setAdapter(rankingAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.net_error_btn:
			onDataLoaded(0);
			break;
		case R.id.view_bean_rankings_header_btn_back:
			exitApp();
			break;
		default:
			// Reached for the header slots, whose tags hold the uid string set in
			// onResponseSuccess. A null or empty tag shows the maintenance toast instead of
			// navigating.
			String uid = (String) v.getTag();
			if (TextUtils.isEmpty(uid)) {
				showToast(R.string.data_maintaining);
			} else {
				Intent intent;
				// Tapping your own entry opens the home tab activity and selects the TabYingYong
				// tab. Any other user opens OtherPersonalCenterActivity with the uid under the fid
				// extra.
				if (uid.equals(UserSession.userInfo.uid)) {
					intent = new Intent(this, HomeTabActivity.class);
					startActivity(intent);
					AppUtils.selectHomeTab(getApplicationContext(), "TabYingYong");
				} else {
					intent = new Intent(this, OtherPersonalCenterActivity.class);
					intent.putExtra("fid", uid);
					startActivity(intent);
				}
				ActivityUtils.applyEnterTransition(this);
			}
			break;
		}
	}

}
