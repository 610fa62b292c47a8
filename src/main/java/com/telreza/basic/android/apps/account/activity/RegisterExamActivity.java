/*
 * Presents a membership quiz before registration. Questions from ExamQuestionLoader are listed in
 * a ListView between an intro header and a footer that holds a second submit button. Both submit
 * buttons ask the adapter to grade the answers. Result 1 stores a "register_exam_access" flag in
 * preferences and opens RegisterExamResultActivity with isAccess true. Result 0 opens it with
 * isAccess false. Result 2 keeps the user here to finish the remaining questions. After opening
 * the result screen, this activity finishes.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.adapter.RegisterExamAdapter;
import com.telreza.basic.android.apps.account.data.ExamQuestionLoader;
import com.telreza.basic.android.apps.account.bean.ExamQuestion;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.PrefsHelper;

import java.util.List;

/**
 * 会员注册测试界面
 */
public class RegisterExamActivity extends BaseZlzsListActivity {
	
	private View headerView;
	private View footerView;
	private List<ExamQuestion> questions;
	
	private ListView examListView;
	private RegisterExamAdapter examAdapter;

	@Override
	protected boolean isLoginInfoMissing() {
		return false;
	}
	
	@Override
	public void onInitView() {
		super.onInitView();
		ExamQuestionLoader loader = new ExamQuestionLoader(this);
		// Questions and adapter are built in onInitView; onLoadData attaches examAdapter and
		// relies on it already existing.
		questions = loader.getQuestions();
		examAdapter = new RegisterExamAdapter(getApplicationContext(), questions);
	}

	@Override
	public void onInitData() {
        super.onInitData();
        titleText.setText(R.string.register_exam_title);
        rightButton.setText(R.string.submit);
        leftButton.setText(R.string.close);
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		examListView = (ListView) findViewById(R.id.activity_register_exam_layout_lv);
		headerView = LayoutInflater.from(this).inflate(R.layout.view_register_exam_header_layout, null);
		// Header and footer are added before setAdapter, which older Android versions require.
		examListView.addHeaderView(headerView);
		footerView = LayoutInflater.from(this).inflate(R.layout.view_register_exam_footer_layout, null);
		// The footer's submit button routes to this activity's onClick, like the title buttons.
		footerView.findViewById(R.id.view_register_exam_footer_submit_btn).setOnClickListener(this);
		examListView.addFooterView(footerView);
		examListView.setAdapter(examAdapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_register_exam_layout);
		onLoadData();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			exitApp();
			break;
		case R.id.title_btn_right:
		// Both submit buttons fall through to the same grading.
		case R.id.view_register_exam_footer_submit_btn:
			int result = examAdapter.checkAnswers();
			switch (result) {
			case 0: // 失败
				Intent intent1 = new Intent(this, RegisterExamResultActivity.class);
				intent1.putExtra("isAccess", false);
				startActivity(intent1);
				ActivityUtils.playEnterAnim(this);
				finish();
				break;
			case 1: // 成功
				// The pass is stored under "register_exam_access" before the result screen opens.
				PrefsHelper.getInstance(getApplicationContext()).putBoolean("register_exam_access", true);
				Intent intent2 = new Intent(this, RegisterExamResultActivity.class);
				intent2.putExtra("isAccess", true);
				startActivity(intent2);
				ActivityUtils.playEnterAnim(this);
				finish();
				break;
			case 2: // 未做选择
				showToast("请回答完所有题目！");
				break;
			}
			break;
		}
	}
}
