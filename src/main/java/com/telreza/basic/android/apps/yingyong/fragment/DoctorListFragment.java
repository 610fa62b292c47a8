/*
 * Base for the family-doctor list pages. A subclass calls bindViews from onCreateView, then
 * refreshData, which builds its own parameters and calls post. Responses come back to this class
 * as the request callback. On success the refresh spinner stops, ResponseParser parses the body,
 * and code 200 passes the data to onData while any other code goes to onError. An exception during
 * parsing or in onData shows the generic maintenance message, and each pull-down runs refreshData
 * again.
 */
package com.telreza.basic.android.apps.yingyong.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.http.core.RequestCallback;
import com.jky.struct2.http.entity.ResponseInfo;
import com.jky.struct2.util.ClientInfo;
import com.jky.struct2.util.DeviceUtils;
import com.telreza.basic.android.R;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;

/**
 * 家庭医生两个列表页（订单、问题）共用的部分：fragment_dactor_question 布局里的可刷新列表，
 * 请求第一页并把返回的 data 交给 onData，出错时显示服务器的提示
 */
abstract class DoctorListFragment extends Fragment implements RequestCallback<ResponseInfo>,
		PullToRefreshBase.OnPullDownListener {
	PullToRefreshListView refreshListView;
	TextView emptyView;
	/**
	 * Created on the first post and reused for later requests.
	 */
	private HttpRequest httpRequest;

	/** 在 onCreateView 里调用：找到列表和空视图，隐藏底栏 */
	final void bindViews(View view) {
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_doctor_question_listview);
		emptyView = (TextView) view.findViewById(R.id.fragment_doctor_question_tv_no_data);
		view.findViewById(R.id.fragment_doctor_question_bottom_layout).setVisibility(View.GONE);
		refreshListView.setOnRefreshListener(this);
		refreshListView.getRefreshableView().setDivider(null);
	}

	final void post(Context context, String url, HttpParams params) {
		if (httpRequest == null) {
			// Built from the application context, so it is not tied to the hosting activity.
			Context app = context.getApplicationContext();
			httpRequest = new HttpRequest(app, "YOUR_APP_ID", "YOUR_APP_SECRET",
					AppUtils.getVersionCode(app.getPackageName(), app) + "", ClientInfo.get(app),
					DeviceUtils.getDeviceInfo(app));
		}
		// Every request uses request code 0, and the callbacks do not look at it.
		httpRequest.post(url, params, this, 0);
	}

	/** 第一页的 data */
	abstract void onData(String data) throws Exception;

	/** 服务器返回错误 */
	void onError(RequestError error) {
		// Subclasses may override this; by default the server's message is shown.
		toast(error.message);
	}

	private void toast(String message) {
		// Skipped once the fragment is detached, since there is then no activity to show a toast.
		// A null message falls back to data_maintaining.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), message != null ? message : getString(R.string.data_maintaining),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPullDown() {
		refreshData();
	}

	public abstract void refreshData();

	@Override
	public void onSuccess(ResponseInfo response, int requestCode) {
		// The spinner is stopped before parsing, so it ends even when parsing fails.
		refreshListView.onRefreshComplete();
		try {
			RequestError status = ResponseParser.parse(response.result);
			// Only code 200 counts as success. For example, a 500 with a message goes to onError,
			// which shows that message.
			if (status.code == 200) {
				onData(status.data);
			} else {
				onError(status);
			}
		} catch (Exception e) {
			// Any exception, including a JSON error thrown from onData, ends in the generic
			// message.
			toast(null);
		}
	}

	@Override
	public void onFailure(int errorStatus, String message, int requestCode) {
		// The spinner is stopped on network failure as well.
		refreshListView.onRefreshComplete();
		if (getActivity() != null) {
			// errorStatus 2 shows the no-connection text; any other value shows the bad-connection
			// text.
			toast(getString(errorStatus == 2 ? R.string.net_no_connect : R.string.net_connect_bad));
		}
	}
}
