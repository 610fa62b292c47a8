/*
 * Shows a doctor's answer statistics as header text above a paged list of answers, both taken from
 * the same replycount endpoint. Tag 0 is the first load and shows a loading screen; tag 1 loads
 * the next page. Both replies end in onShowMessage, which rewrites the header and appends pages of
 * up to 20 rows to answers. page is raised before each request and lowered on a network error, so
 * a retry asks for the same page. Further pages are requested from the scroll listener once the
 * end of the list is visible and scrolling has stopped.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.apps.yingyong.adapter.AnswerStatAdapter;
import com.telreza.basic.android.apps.yingyong.model.AnswerItem;
import com.telreza.basic.android.apps.yingyong.parser.BeanDataParser;
import com.telreza.basic.android.util.CountUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase.Mode;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广答题统计
 */
public class SpreadAnswerStatisticsActivity extends BaseZlzsRefreshListActivity implements AbsListView.OnScrollListener {
	// 统计的内容
	private TextView statisticsText;
	private PullToRefreshListView refreshListView5;
	private AnswerStatAdapter adapter;
	/**
	 * Last requested page; it starts at 0, so the first request sends page 1.
	 */
	private int page = 0;
	/**
	 * 最后可见条目的索引
	 */
	private int lastVisibleItem;
	/**
	 * 数据是否加载完
	 */
	private boolean noMoreData;
	private List<AnswerItem> answers = new ArrayList<AnswerItem>();

	private TextView emptyView;

	@Override
	public final void onNetworkError(int what, int where) {
		// Undoes the increment made in onDataLoaded, whatever the tag.
		page--;
		switch (where) {
		case 1:
			// With rows already shown, a failed next page only changes the footer state; with no
			// rows, a toast is shown instead.
			if (answers.size() > 0) {
				setLoadState(2, -1);
			} else {
				showNetErrorToast(what);
			}
			break;
		case 0:
			super.onNetworkError(what, where);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onDataLoaded(int what, Object... params) {
		super.onDataLoaded(what, params);
		switch (what) {
		case 0:// 统计数据
			// Each tag's loading flag stops a second request of that tag from starting while one
			// is pending.
			if (!loadingFlags[0]) {
				page++;
				loadingFlags[0] = true;
				showLoading();
				HttpParams bodyParams = new HttpParams();
				bodyParams.put("uid", UserSession.getUid(getApplicationContext()));
				bodyParams.put("page", page + "");
				// 20 is also the page size onShowMessage uses to detect the last page.
				bodyParams.put("limit", 20 + "");
				httpRequest.request("http://app.example/zlzs/v6/reply/replycount", bodyParams, requestCallback, 0);
			}
			break;
		case 1:
			// 推广答题数据
			if (!loadingFlags[1]) {
				page++;
				loadingFlags[1] = true;
				HttpParams bodyParams = new HttpParams();
				bodyParams.put("uid", UserSession.getUid(getApplicationContext()));
				bodyParams.put("page", page + "");
				bodyParams.put("limit", 20 + "");
				httpRequest.request("http://app.example/zlzs/v6/reply/replycount", bodyParams, requestCallback, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onShowMessage(String msg) {
		super.onShowMessage(msg);
		try {
			JSONObject jobj = new JSONObject(msg);
			JSONObject info = jobj.optJSONObject("info");
			String unreply = info.optString("unreply");
			String replied = info.optString("replyed");
			// Total questions are replied plus unreply after toInt, so "7" and "3" give 10. The
			// key read is "replyed", as it appears in the reply.
			statisticsText.setText("患者针对我提问数：  " + (CountUtils.getInstance().toInt(replied) + CountUtils.getInstance().toInt(unreply)) + "\n"//
					+ "已回复患者提问数：  " + replied + "\n" + //
					"未及时回复问题数：  " + unreply);
			int sizeBefore = answers.size();
			answers.addAll(BeanDataParser.getInstance().parseAnswers(msg));
			if (answers != null) {
				// Compares the rows added by this reply with the page size: 13 new rows marks the
				// last page and hides the footer, while 20 keeps loading enabled.
				if (answers.size() - sizeBefore < 20) {
					noMoreData = true;
					hideFooter();
				} else {
					noMoreData = false;
					setLoadState(1, -1);
				}
			}
			adapter.notifyDataSetChanged();
			// The empty view depends on the header counts, not on the number of parsed rows.
			if ((CountUtils.getInstance().toInt(replied) + CountUtils.getInstance().toInt(unreply)) == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onResponseSuccess(String msg, int what) {
		super.onResponseSuccess(msg, what);
		// Hidden in onLoadData until the first successful reply.
		findViewById(R.id.fragment_doctor_question_layout).setVisibility(View.VISIBLE);
		switch (what) {
		case 0:// 统计数据
			onShowMessage(msg);
			break;
		case 1:// 推广答题数据
			// onLoadEmpty passes the reply on to onShowMessage, so both tags share the same
			// parsing.
			onLoadEmpty(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText("推广答题统计");
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadEmpty(String msg) {
		super.onLoadEmpty(msg);
		onShowMessage(msg);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		findViewById(R.id.fragment_doctor_question_layout).setVisibility(View.GONE);
		findViewById(R.id.fragment_doctor_question_layout).setBackgroundResource(R.color.white);
		emptyView = (TextView) findViewById(R.id.fragment_doctor_question_tv_no_data);
		refreshListView5 = (PullToRefreshListView) findViewById(R.id.fragment_doctor_question_listview);
		findViewById(R.id.fragment_doctor_question_bottom_layout).setVisibility(View.GONE);
		setupRefreshList(refreshListView5);
		// Pull gestures are off, so new pages come only from the scroll listener set below.
		refreshListView5.setMode(Mode.DISABLED);
		listView.setDivider(null);
		listView.setOnScrollListener(this);
		// 下拉刷新
		refreshListView5.setOnPullDownListener(new RefreshListener(this));
		// 标题
		View headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_spreat_answer_statostocs, null);
		statisticsText = (TextView) headView.findViewById(R.id.adapter_spreat_snswer_sta_tv_content);
		headView.findViewById(R.id.adapter_spreat_answer_sta_layout).setBackgroundResource(R.color.white);
		listView.addHeaderView(headView);
		adapter = new AnswerStatAdapter(getApplicationContext(), answers);
		listView.setAdapter(adapter);
		emptyView.setText("暂无统计");
	}

	@Override
	public final void onLoadMore() {
		super.onLoadMore();
		// 加载更多
		onDataLoaded(1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			super.exitApp();
			break;
		case R.id.net_error_btn:
			onDataLoaded(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.fragment_dactor_question);
		onLoadData();
		onDataLoaded(0);// 统计数据
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Positions include header rows, such as the statistics header added in onLoadData.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page only when scrolling stops at the end and no short page has set
		// noMoreData; the flag check in onDataLoaded drops the call while a page is still loading.
		if (lastVisibleItem >= answers.size() - 1 && !noMoreData && scrollState == SCROLL_STATE_IDLE) {
			setLoadState(1, -1);
			onDataLoaded(1);// 推广答题
		}
	}

}
