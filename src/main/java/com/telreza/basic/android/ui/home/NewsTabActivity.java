/*
 * Builds a two-tab screen whose tabs both open ArtListActivity for the same id taken from the
 * launching intent. The tabs differ only in their title extra and a type extra of "0" or "1".
 * onCreate reads the extras, creates the recommend tab under the theme tag and the all tab under
 * the post tag, registers a listener that only logs, and selects the first tab. The name extra is
 * kept for the title view set in initTitleButton.
 */
package com.telreza.basic.android.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;

/**
 * 资讯的TabActivity
 * 
 */
public class NewsTabActivity extends MyTabActivity {

	private final static String TAG = "NewsTabActivity";

	public static final String TAG_TOP = "post";// 全部;
	public static final String TAG_THEME = "theme";// 推荐
	private MyTabHost.TabSpec recommendTabSpec;
	private MyTabHost.TabSpec allTabSpec;

	private MyTabHost tabHost;
	private String id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_attention_tab);
		// Stores this activity in LogicFace's static currentActivity field, which MenuBar reads
		// when it creates button layouts.
		LogicFace.currentActivity = this;

		tabHost = getTabHost();
		tabHost.setTabWidgetInWeight(true);

		Intent receiver = getIntent();
		if (receiver != null) {
			Bundle bundle = receiver.getExtras();

			// Without extras no tabs are added and id and name stay null.
			if (bundle != null) {
				id = bundle.getString("id");
				name = bundle.getString("name");
				Intent recommend_intent = new Intent(NewsTabActivity.this,
						ArtListActivity.class);
				recommend_intent.putExtra("id", id);
				recommend_intent.putExtra("name",
						getResources().getString(R.string.recommend_news));
				recommend_intent.putExtra("type", "0");

				recommendTabSpec = tabHost
						.newTabSpecT(NewsTabActivity.TAG_THEME)
						.setIndicator(
								getResources().getString(
										R.string.recommend_news))
						.setContent(recommend_intent);

				Intent all_intent = new Intent(NewsTabActivity.this,
						ArtListActivity.class);
				all_intent.putExtra("id", id);
				all_intent.putExtra("name",
						getResources().getString(R.string.all_news));
				all_intent.putExtra("type", "1");

				allTabSpec = tabHost
						.newTabSpecT(NewsTabActivity.TAG_TOP)
						.setIndicator(
								getResources().getString(R.string.all_news))
						.setContent(all_intent);

				// Add order sets the indices: the recommend tab is index 0, so setCurrentTab(0)
				// opens it first.
				tabHost.addTab(recommendTabSpec);
				tabHost.addTab(allTabSpec);
				tabHost.setOnTabChangedListener(onTabChangeListener);
				tabHost.setCurrentTab(0);
			}
		}

	}

	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		titleView.setText(name);
	}

	private MyTabHost.OnTabChangeListener onTabChangeListener = new MyTabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			Log.d(TAG, "Tab changed to " + tabId);
		}
	};

}
