package com.telreza.basic.android.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

/**
 * TabHost of the forum screens: several of them can live in one MyTabActivity, each found by
 * its own id; the tab indicators either share the width equally or keep their own width.
 */
public class MyTabHost extends TabHost {

	private boolean tabWidgetInWeight = true;

	public MyTabHost(Context context) {
		super(context);
	}

	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A new tab of this host under the given tag; its indicator and content are set on it.
	 */
	public TabSpec newTabSpecT(String tag) {
		// This only forwards to newTabSpec.
		return newTabSpec(tag);
	}

	/**
	 * true: the tab indicators share the width of the tab bar; false: each keeps its own width.
	 */
	public void setTabWidgetInWeight(boolean inWeight) {
		this.tabWidgetInWeight = inWeight;
	}

	@Override
	public void addTab(TabSpec tabSpec) {
		super.addTab(tabSpec);
		// The tab just added is the last child of the TabWidget.
		View indicator = getTabWidget().getChildTabViewAt(getTabWidget().getTabCount() - 1);
		// The cast holds because TabWidget is a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
		// Width 0 with weight 1 splits the bar equally, e.g. 3 tabs in a 300 px bar get 100 px
		// each. The flag only affects tabs added later, so set it before addTab.
		lp.width = tabWidgetInWeight ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.weight = tabWidgetInWeight ? 1.0f : 0.0f;
		indicator.setLayoutParams(lp);
	}
}
