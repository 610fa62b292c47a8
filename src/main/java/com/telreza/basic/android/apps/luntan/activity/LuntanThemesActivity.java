/*
 * Hosts a single theme-list fragment under a title bar. onCreate inflates the layout and then
 * calls onLoadData. The "bundle" extra from the Intent supplies the title resource and is passed
 * on unchanged to the fragment.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.os.Bundle;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.luntan.fragment.ThemeListFragment;

/**
 * 主题列表Activity
 */
public class LuntanThemesActivity extends BaseZlzsFragmentActivity {
	private int titleId = 0;
	private Bundle args = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_luntan_themes_layout);
		onLoadData();
	}
	
	@Override
	public final void onInitView() {
		super.onInitView();
		args = getIntent().getBundleExtra("bundle");
		// A titleId of 0 means no title was given, and onInitData then keeps the default title
		// text.
		titleId = args.getInt("titleId", 0);
	}
	
	@Override
	public final void onInitData() {
		super.onInitData();
		if (titleId != 0) {
			titleText.setText(titleId);
		}
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}
	
	@Override
	public final void onLoadData() {
		super.onLoadData();
		// The fragment is added only if the container is empty, so a fragment that the fragment
		// manager restores after the activity is recreated is not added a second time.
		if (getSupportFragmentManager().findFragmentById(R.id.activity_luntan_theme_fragment_container) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.activity_luntan_theme_fragment_container,
					ThemeListFragment.newInstance(args)).commit();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.title_btn_left) {
			super.exitApp();
		}
	}
}
