/*
 * Shows the theme comment screen: a title bar where only the back button acts, and a
 * ThemeCommentFragment in the layout's container. onCreate inflates the layout before calling
 * onLoadData, since the fragment goes into a container in that layout.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.os.Bundle;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.luntan.fragment.ThemeCommentFragment;

/**
 * 论坛－主题评论页面
 * 
 */
public class LuntanCommentActivity extends BaseZlzsFragmentActivity {

	/**
	 * 初始化页面数据
	 */
	@Override
	public final void onInitData() {
		super.onInitData();

		titleText.setText(R.string.luntan_theme_comment);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * 加载页面内容布局
	 */
	@Override
	public final void onLoadData() {
		super.onLoadData();

			ThemeCommentFragment fragment = new ThemeCommentFragment();
			// The fragment is added only when the container is empty, so a restored one is not
			// doubled.
			if (getSupportFragmentManager().findFragmentById(R.id.activity_luntan_theme_fragment_container) == null) {
				getSupportFragmentManager().beginTransaction().add(R.id.activity_luntan_theme_fragment_container, fragment)
						.commit();
			}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		// Only the back button is handled here.
		if (viewId == R.id.title_btn_left) {
			super.exitApp();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_luntan_themes_layout);
		onLoadData();
	}
}
