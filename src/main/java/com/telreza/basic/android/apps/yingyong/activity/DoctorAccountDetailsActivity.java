/*
 * Shows the signed-in doctor's cash balance in a list header and their orders in a pull-to-refresh
 * list, fetched 20 per page and filtered by a type from the header's radio group. Each request
 * goes through onDataLoaded with a method code: 0 for the first page (onLoadSuccess), 1 for the
 * next page (onLoadFailed, reached from onLoadMore and onListScroll) and 2 for a refresh
 * (onRefreshData, also used when the type changes). onResponseSuccess records the page; methods 0
 * and 2 then replace the list through onShowMessage, while method 1 appends through onLoadEmpty.
 * onCreate calls onLoadData before onLoadSuccess because the list, header and adapter are created
 * there.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.adapter.DoctorAccountAdapter;
import com.telreza.basic.android.apps.yingyong.bean.DoctorAccountInfo;
import com.telreza.basic.android.apps.yingyong.bean.DoctorOrderItem;
import com.telreza.basic.android.apps.yingyong.parser.BeanDataParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.SpanUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class DoctorAccountDetailsActivity extends BaseZlzsRefreshListActivity {

	private View headerView;
	private TextView cashView;
	private RadioGroup typeGroup;
	private PullToRefreshListView listView5;
	private DoctorAccountAdapter listAdapter;
	/**
	 * Order type sent as the type parameter, starting at 1; AccountStateListener sets it from the
	 * checked button.
	 */
	AtomicInteger type = new AtomicInteger(1);
	private List<DoctorOrderItem> items;
	/**
	 * page is the page being requested; lastPage is the last page whose response arrived and is
	 * the base for the next load-more.
	 */
	private int page;
	private int lastPage;
	
	private void checkLastPage(List<DoctorOrderItem> items) {
		// 返回数量不足一页（20条）时视为最后一页
		if (items != null && items.size() < 20) {
			setLoadState(3, -1);
			// Here hasMore set to true means "no more pages"; onListScroll then shows the end state
			// instead of loading again.
			hasMore = true;
		}
	}
	
	@Override
	public final void onNetworkError(int method, int errType) {
		
		// Error type 0 goes to the base handler; 1 and 2 set load state 2, and 2 also updates the
		// list's refresh time and shows a poor-connection toast.
		switch (errType) {
		case 0:
			super.onNetworkError(method, errType);
			break;
		case 1:
			setLoadState(2, -1);
			break;
		case 2:
			updateListViewTime(listView5);
			showNetErrorToast(R.string.net_connect_bad);
			setLoadState(2, -1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void onDataLoaded(int method, Object... params) {
		
		super.onDataLoaded(method, params);
		// Marks this method as in flight; onListScroll starts no further page while any of the
		// three flags is set.
		loadingFlags[method] = true;
		hasMore = false;

		if (method == 0) {
			showLoading();
		}
		
		// The caller must set page first: 1 for the first load and for refresh, and lastPage + 1
		// for load-more.
		HttpParams reqParam = new HttpParams();
		reqParam.put("uid", UserSession.getUid(getApplicationContext()));
		reqParam.put("type", String.valueOf(type.get()));
		reqParam.put("page", String.valueOf(page));
		reqParam.put("limit", "20");
		
		httpRequest.sendRequest("http://api.example/zlzs/v6/fdoctor/orderdetail", 
				reqParam, requestCallback, method);
		
	}
	
	@Override
	public final void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount) {
		super.onListScroll(view, firstVisibleItem, visibleItemCount);
		// Treats the visible rows reaching nearly the end of the items as the bottom. For example,
		// 19 items with the first visible at 0 and 18 visible rows triggers it.
		if (firstVisibleItem + visibleItemCount >= items.size()- 1) {
			if (hasMore) {
				setLoadState(3, -1);
			} else if (!loadingFlags[0] && !loadingFlags[1] && !loadingFlags[2]) {
				// Starts the next page the same way onLoadMore does.
				setLoadState(1, -1);
				onLoadFailed();
			}
		}
	}
	
	@Override
	public final void onLoadSuccess(Object... params) {
		super.onLoadSuccess(params);
		page = 1;
		onDataLoaded(0, params);
	}
	
	@Override
	public final void onInitView() {
		super.onInitView();
		
		items = new ArrayList<DoctorOrderItem>();
		
	}
	
	@Override
	public final void onShowMessage(String result) {
		super.onShowMessage(result);
		updateListViewTime(listView5);
		// The old rows are cleared and the adapter notified before parsing, so a failed parse
		// leaves the list empty rather than stale.
		items.clear();
		listAdapter.notifyDataSetChanged();
		try {
			BeanDataParser.getInstance();
			DoctorAccountInfo info = BeanDataParser.parseDoctorAccount(result);
			String cash = "现金：" + info.cash + "元";
			// The span starts at index 3, just after the three-character label, so only the amount
			// and unit are coloured; cash 12.5 gives 现金：12.5元, coloured from index 3 up to its
			// length of 8.
			cashView.setText(SpanUtils.colorSpan(cash, 3, cash.length(), getResources().getColor(R.color.color_ff7800)));
			checkLastPage(info.orders);
			items.addAll(info.orders);
			listAdapter.setType(type.get());
			if(items.size() == 0){
				setLoadState(4, R.string.no_related_data);
			}else{
				setLoadState(3, -1);
			}
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected final void onResponseSuccess(String result, int method) {

		super.onResponseSuccess(result, method);
		
		// 隐藏加载状态
		hideLoading();
		listView5.setVisibility(View.VISIBLE);
		
		// 设置当前页
		lastPage = page;
		
		switch (method) {
		case 0:
			onShowMessage(result);
			break;

		case 1:
			onLoadEmpty(result);
			break;
		case 2:
			onShowMessage(result);
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void onLoadFailed(Object... params) {
		super.onLoadFailed(params);
		page = lastPage + 1;
		onDataLoaded(1, params);
	}
	
	@Override
	public final void onInitData() {
		super.onInitData();
		rightButton.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		titleText.setText(R.string.yingyong_doctor_details_title);
		
	}
	
	
	@Override
	public final void onLoadEmpty(String result) {
		super.onLoadEmpty(result);
		try {
			BeanDataParser.getInstance();
			DoctorAccountInfo info = BeanDataParser.parseDoctorAccount(result);
			String cash = "现金：" + info.cash + "元";
			cashView.setText(SpanUtils.colorSpan(cash, 3, cash.length(), getResources().getColor(R.color.color_ff7800)));
			checkLastPage(info.orders);
			// Load-more appends to the existing rows instead of clearing them, unlike
			// onShowMessage.
			items.addAll(info.orders);
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public final void onRefreshData(Object... params) {
		super.onRefreshData(params);
		page = 1;
		onDataLoaded(2, params);
	}
	
	@Override
	public final void onLoadData() {
		super.onLoadData();
		
		headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_docotr_account_header_layout, null);
		
		cashView = (TextView) headerView.findViewById(R.id.view_doctor_account_header_cash_tv);
		
		typeGroup = (RadioGroup) headerView.findViewById(R.id.view_doctor_account_header_rg);
		
		AccountStateListener listener = new AccountStateListener(this);
		
		typeGroup.setOnCheckedChangeListener(listener);
		
		listView5 = (PullToRefreshListView) findViewById(R.id.activity_doctor_account_detail_layout_lv);
		
		setupRefreshList(listView5);
		
		listView.setHeaderDividersEnabled(false);
		
		listView.setDividerHeight(0);
		
		((ListView)listView5.getRefreshableView()).addHeaderView(headerView);
		
		// The list stays hidden until the first response, when onResponseSuccess makes it visible.
		listView5.setVisibility(View.GONE);
		
		// The adapter shares the items list, so adding to items and calling notifyDataSetChanged
		// updates the rows; the header was added before setAdapter, as older ListView versions
		// require.
		listAdapter = new DoctorAccountAdapter(getApplicationContext(), items, type.get());
		
		listView.setAdapter(listAdapter);
	}
	
	
	@Override
	public final void onLoadMore() {
		super.onLoadMore();
		setLoadState(1, -1);
		onLoadFailed();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.net_error_btn:
			// The error screen's retry button reloads from page 1.
			onLoadSuccess();
			break;
		case R.id.title_btn_left:
			exitApp();
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_doctor_account_detail_layout);
        onLoadData();
        onLoadSuccess();
    }

	/** 切换订单状态后从第一页重新读取 */
	static final class AccountStateListener implements RadioGroup.OnCheckedChangeListener {
		private final DoctorAccountDetailsActivity activity;

		AccountStateListener(DoctorAccountDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The type is the checked button's position among the group's children plus one, so
			// the third button gives type 3; the list then reloads from page 1.
			activity.type.set(group.indexOfChild(group.findViewById(checkedId)) + 1);
			activity.onRefreshData();
		}
	}
}
