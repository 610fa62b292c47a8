/*
 * Hosts three tabs, each running ArtListActivity with a fixed category id (38, 57 or 34), its
 * title and type 1, and puts the portal name in the title bar. The tab specs are built once into a
 * static array; when the activity is created again, the host is cleared and the same specs are
 * added back.
 */
package com.telreza.basic.android.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;

public class GateActivity01 extends MyTabActivity {

	private static final String TAG = "GateTabActivity";

	public static final String TAG_THEME = "theme";
	public static final String TAG_TOP = "post";

	/**
	 * Static, so the specs and their intents outlive one instance: the first initTabHost fills the
	 * array and later calls only add its tabs again.
	 */
	private static MyTabHost.TabSpec[] gateTabSpecs = null;
	private MyTabHost tabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_attention_tab);
		// HomeActivity launches its screens from the context of LogicFace.currentActivity, and
		// this is where it gets set.
		LogicFace.currentActivity = this;
		tabHost = getTabHost();
		tabHost.setTabWidgetInWeight(true);

		initTabHost();
	}

	private void initTabHost() {
		// Clearing first keeps a repeat call from adding the three tabs twice.
		tabHost.clearAllTabs();
		if (gateTabSpecs == null) {

			gateTabSpecs = new MyTabHost.TabSpec[3];
			
			Intent intentf02 = new Intent(this, ArtListActivity.class);
			intentf02.putExtra("id", "38");
			intentf02.putExtra("name", "医学新闻");
			intentf02.putExtra("type","1");
			gateTabSpecs[0] = tabHost
					.newTabSpecT(TAG_TOP + "0")
					.setIndicator("医学新闻").setContent(intentf02);

			Intent intentf03 = new Intent(this, ArtListActivity.class);
			intentf03.putExtra("id", "57");
			intentf03.putExtra("name", "医学考试");
			intentf03.putExtra("type","1");
			gateTabSpecs[1] = tabHost
					.newTabSpecT(TAG_TOP + "1")
					.setIndicator("医学考试").setContent(intentf03);

			Intent intentf04 = new Intent(this, ArtListActivity.class);
			intentf04.putExtra("id", "34");
			intentf04.putExtra("name", "医学视角");
			intentf04.putExtra("type","1");
			gateTabSpecs[2] = tabHost
					.newTabSpecT(TAG_TOP + "2")
					.setIndicator("医学视角").setContent(intentf04);			
			
			
			tabHost.addTab(gateTabSpecs[0]);
			tabHost.addTab(gateTabSpecs[1]);
			tabHost.addTab(gateTabSpecs[2]);
			
		} else {
			int len = 3;
			for (int i = 0; i < len; i++) {
				tabHost.addTab(gateTabSpecs[i]);
			}
		}
		tabHost.setOnTabChangedListener(onTabChangeListener);
		// The first category tab is selected at start.
		tabHost.setCurrentTab(0);
	}

	private MyTabHost.OnTabChangeListener onTabChangeListener = new MyTabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			Log.d(TAG, "Tab changed to " + tabId);

		}
	};
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		titleView.setText(R.string.menhu);
	}

}
