/*
 * Lists the family doctor's orders for the one status type passed to newInstance. onCreateView
 * reads the type, binds the shared list views, attaches an adapter backed by the orders list and
 * fetches the first page straight away; each pull-down fetches that first page again. onData
 * replaces the orders with the parsed list, refreshes the adapter and shows the empty view when
 * nothing came back. When the host is DoctorOrderForGoodsActivity, onData also asks it to show its
 * title.
 */
package com.telreza.basic.android.apps.yingyong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jky.struct2.http.core.HttpParams;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.activity.DoctorOrderForGoodsActivity;
import com.telreza.basic.android.apps.yingyong.adapter.DoctorAccountAdapter;
import com.telreza.basic.android.apps.yingyong.bean.DoctorAccountInfo;
import com.telreza.basic.android.apps.yingyong.bean.DoctorOrderItem;
import com.telreza.basic.android.apps.yingyong.parser.BeanDataParser;
import com.telreza.basic.android.common.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭医生的一种状态（type）的订单；读到订单后标题栏显示"账户明细"
 */
public class DoctorOrderFragment extends DoctorListFragment {
	/**
	 * Read from the arguments in onCreateView; sent as the type request parameter and given to the
	 * adapter.
	 */
	private int type;
	/**
	 * Shared with the adapter, so onData changes it in place instead of replacing it.
	 */
	private final List<DoctorOrderItem> orders = new ArrayList<DoctorOrderItem>();
	private DoctorAccountAdapter adapter;

	public static DoctorOrderFragment newInstance(int type) {
		DoctorOrderFragment fragment = new DoctorOrderFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.fragment_dactor_question, container, false);
		bindViews(view);
		adapter = new DoctorAccountAdapter(getActivity(), orders, type);
		refreshListView.getRefreshableView().setAdapter(adapter);
		refreshData();
		return view;
	}

	@Override
	public void refreshData() {
		// Ignores calls that come before onCreateView has created the adapter or after the
		// fragment has lost its activity.
		if (getActivity() == null || adapter == null) {
			return;
		}
		HttpParams params = new HttpParams();
		params.put("uid", UserSession.getUid(getActivity()));
		params.put("type", String.valueOf(type));
		// Always page 1 with a limit of 20, so each fetch asks only for the first 20 orders.
		params.put("page", "1");
		params.put("limit", "20");
		post(getActivity(), "http://api.example/zlzs/v6/fdoctor/orderdetail", params);
	}

	@Override
	void onData(String data) throws Exception {
		DoctorAccountInfo info = BeanDataParser.parseDoctorAccount(data);
		// Clearing and then adding keeps the same list instance that the adapter holds, so
		// notifyDataSetChanged sees the new rows.
		orders.clear();
		orders.addAll(info.orders);
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
		if (getActivity() instanceof DoctorOrderForGoodsActivity) {
			((DoctorOrderForGoodsActivity) getActivity()).showTitle();
		}
	}
}
