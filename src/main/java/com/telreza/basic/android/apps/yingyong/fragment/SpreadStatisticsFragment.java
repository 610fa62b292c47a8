/*
 * Lists one type of patient question in the spread center, fetched through the parent list
 * fragment's post and shown by AnswerStatAdapter over the questions list. The type travels in the
 * fragment arguments and is read in onAttach, so the no-argument constructor rebuilds the same
 * list after a restore. A successful reply replaces the list, toggles the empty view and asks the
 * host to show its title. A 403 error makes the host finish after a delay, so the host must be a
 * DoctorSpreadCenterActivity.
 */
package com.telreza.basic.android.apps.yingyong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jky.struct2.http.core.HttpParams;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.activity.DoctorSpreadCenterActivity;
import com.telreza.basic.android.apps.yingyong.activity.FamilyDocQuestionDetailActivity;
import com.telreza.basic.android.apps.yingyong.adapter.AnswerStatAdapter;
import com.telreza.basic.android.apps.yingyong.model.AnswerItem;
import com.telreza.basic.android.apps.yingyong.parser.BeanDataParser;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推广中心的一类患者提问（type 0 全部，1 未回复，2 已回复，3 已结束），点一个打开问题详情；
 * 读到列表后标题栏显示"统计"，未开通家庭医生时关闭推广中心
 */
public class SpreadStatisticsFragment extends DoctorListFragment implements AdapterView.OnItemClickListener {
	private Activity activity;
	private int type;
	private final List<AnswerItem> questions = new ArrayList<AnswerItem>();
	private AnswerStatAdapter adapter;

	/** 系统恢复页面时重建用，类型在参数里 */
	public SpreadStatisticsFragment() {
	}

	/**
	 * Only the type is saved, in the arguments; the activity field is filled in onAttach.
	 */
	public SpreadStatisticsFragment(Activity activity, int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Read before onCreateView, so the first request already carries the right type.
		type = getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dactor_question, container, false);
		bindViews(view);
		adapter = new AnswerStatAdapter(activity, questions);
		refreshListView.getRefreshableView().setAdapter(adapter);
		refreshListView.getRefreshableView().setOnItemClickListener(this);
		// Runs after the adapter exists, so the guard in refreshData lets it through.
		refreshData();
		return view;
	}

	@Override
	public void refreshData() {
		// Calls made before onCreateView find no adapter and send nothing.
		if (adapter == null) {
			return;
		}
		HttpParams params = new HttpParams();
		params.put("uid", UserSession.getUid(activity));
		params.put("type", String.valueOf(type));
		// Always the first page of 20; this list does no paging.
		params.put("page", "1");
		params.put("limit", "20");
		post(activity, "http://app.example/zlzs/v6/reply/replycount", params);
	}

	@Override
	void onData(String data) throws Exception {
		List<AnswerItem> parsed = BeanDataParser.getInstance().parseAnswers(data);
		questions.clear();
		questions.addAll(parsed);
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
		((DoctorSpreadCenterActivity) activity).showTitle();
	}

	@Override
	void onError(RequestError error) {
		super.onError(error);
		// The parent handles the error first; only code 403 closes the host.
		if (error.code == 403) {
			((DoctorSpreadCenterActivity) activity).finishDelayed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the list's header views, so with one header a tap at position 3 reads
		// questions[2].
		AnswerItem item = questions.get(position - ((android.widget.ListView) parent).getHeaderViewsCount());
		Intent intent = new Intent(activity, FamilyDocQuestionDetailActivity.class);
		intent.putExtra("qid", item.id);
		intent.putExtra("type", item.type);
		startActivity(intent);
		ActivityUtils.applyTransition(activity);
	}
}
