/*
 * Shows the outcome of the registration quiz, chosen by the "isAccess" boolean extra, which counts
 * as false when absent. On a pass, both buttons open UserRegisterActivity, and the right one also
 * adds type 1. On a fail, the left button calls exitApp and the right one restarts
 * RegisterExamActivity. Each navigation to another screen finishes this one.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;

/**
 * 会员注册成功或失败界面
 */
public class RegisterExamResultActivity extends BaseZlzsActivity {
	
	private boolean accessGranted;	

	@Override
	protected boolean isLoginInfoMissing() {
		return false;
	}
	
	@Override
	public void onInitView() {
		super.onInitView();
		// Read in onInitView because onLoadData picks every text and image from it.
		accessGranted = getIntent().getBooleanExtra("isAccess", false);
	}

	@Override
	public void onInitData() {
		super.onInitData();
		leftButton.setText(R.string.close);
		titleText.setText(R.string.register_exam_title);
		// The title's right button is hidden; only the left one, labelled close, remains.
		rightButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onLoadData() {
		super.onLoadData();
		ImageView faceImage = (ImageView) findViewById(R.id.activity_register_exam_result_face_iv);
		TextView hintText = (TextView) findViewById(R.id.activity_register_exam_result_hint_tv);
		Button leftBtn = (Button) findViewById(R.id.activity_register_exam_result_left_btn);
		Button rightBtn = (Button) findViewById(R.id.activity_register_exam_result_right_btn);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// The hint, both button labels and the face image all switch together on accessGranted.
		if (accessGranted) {
			hintText.setText(R.string.register_exam_success);
			leftBtn.setText(R.string.register_by_mail);
			rightBtn.setText(R.string.register_by_mobile);
			faceImage.setImageResource(R.drawable.ic_register_exam_result_success_face);
		} else {
			hintText.setText(R.string.register_exam_fail);
			leftBtn.setText(R.string.login);
			rightBtn.setText(R.string.register);
			faceImage.setImageResource(R.drawable.ic_register_exam_result_fail_face);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_register_exam_result_layout);
		onLoadData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_register_exam_result_left_btn:
			if (accessGranted) {
				startActivity(new Intent(this, UserRegisterActivity.class));
				ActivityUtils.playEnterAnim(this);
				finish();
			} else {
				// On a fail this button calls exitApp rather than opening another screen.
				exitApp();
			}
			break;
		case R.id.activity_register_exam_result_right_btn:
			if (accessGranted) {
				Intent intent = new Intent(this, UserRegisterActivity.class);
				// Type 1 separates the right button, labelled register_by_mobile, from the left
				// one, which starts registration with no type extra.
				intent.putExtra("type", 1);
				startActivity(intent);
				ActivityUtils.playEnterAnim(this);
				finish();
			} else {
				// A failed user can retake the quiz from a fresh RegisterExamActivity.
				startActivity(new Intent(this, RegisterExamActivity.class));
				ActivityUtils.playEnterAnim(this);
				finish();
			}
			break;
		case R.id.title_btn_left:
			exitApp();
			break;
		default:
			break;
		}
	}
}
