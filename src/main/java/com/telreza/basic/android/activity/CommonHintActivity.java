/*
 * Shows a full-window confirm prompt with text from the "hints" extra and an optional icon. The
 * yes button finishes with RESULT_OK and the cancel button finishes without a result.
 * BaseDeleteListActivity opens it for result before deleting.
 */
package com.telreza.basic.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;

/**
 * 公共确认提示框
 *
 */
public class CommonHintActivity extends Activity implements OnClickListener{

	/**
	 * 弹出框提示文字;
	 */
	String hints = null;
	/**
	 * 提示UI的Icon资源
	 */
	int iconRes = 0;
	/**
	 * 提示框标题
	 */
	TextView titleView = null;
	/**
	 * 提示框确定按钮
	 */
	TextView yesButton = null;
	/**
	 * 提示框取消按钮
	 */
	TextView cancelButton = null;
	/**
	 * 提示框的Icon;
	 */
	ImageView icon = null;
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before the layout is built. The icon defaults to 0 when the extra is
		// absent.
		hints = this.getIntent().getStringExtra("hints");
		iconRes = this.getIntent().getIntExtra("icon", 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_hint_layout);
		getWindow().setLayout(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		this.titleView = (TextView) this.findViewById(R.id.activity_common_hint_title);
		this.icon = (ImageView) this.findViewById(R.id.activity_common_cancel_icon);
		this.yesButton = (TextView) this.findViewById(R.id.activity_common_hint_yes);
		this.cancelButton = (TextView) this.findViewById(R.id.activity_common_hint_cancel);
		
		this.yesButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		
		this.titleView.setText(this.hints);
		// A positive value is used as a drawable resource, -1 hides the icon, and any other value
		// leaves the layout's own icon.
		if (iconRes > 0) {
			this.icon.setImageResource(iconRes);
		} else if (iconRes == -1) {
			this.icon.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_common_hint_yes) {
			// Only yes sets RESULT_OK; the cancel button finishes without a result, so the caller
			// receives RESULT_CANCELED.
			this.setResult(RESULT_OK);
		}
		this.finish();
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

}
