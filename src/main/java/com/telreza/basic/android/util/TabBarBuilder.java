/*
 * Builds a row of equal-width text tabs above the activity's ViewPager and keeps the two in step.
 * The constructor finds both views in the activity's already-set content and registers itself as
 * the pager's page listener. All the tab-setting variants end in setTabs, which fills the row. A
 * tap on a tab moves the pager. The pager's page change then recolours the tabs through refresh
 * and is passed on to the optional PageChangeListener.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面上方的标签栏：标题排在 view_pager_title_layout 里，点标题翻到对应页，翻页时选中的标题变色，
 * 页面是 common_view_pager（见 common_viewpager_layout）
 */
public class TabBarBuilder implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Used in scaled pixels, since TextView.setTextSize(float) takes sp.
	 */
	private static final float DEFAULT_TEXT_SIZE = 16f;
	private final Activity activity;
	private final LinearLayout titleLayout;
	private final ViewPager viewPager;
	/**
	 * Tab views in title order: a tab's index here is also the tag it carries and the pager
	 * position it selects.
	 */
	private final List<TextView> tabs = new ArrayList<TextView>();
	/**
	 * Both colours stay zero until setTabs runs, so refresh before then paints every tab with
	 * colour 0.
	 */
	private int normalColor;
	private int selectedColor;
	private PageChangeListener listener;

	public TabBarBuilder(Activity activity) {
		this.activity = activity;
		titleLayout = (LinearLayout) activity.findViewById(R.id.view_pager_title_layout);
		viewPager = (ViewPager) activity.findViewById(R.id.common_view_pager);
		// This replaces any page listener the pager already had, so other code hears page changes
		// only through setPageChangeListener.
		viewPager.setOnPageChangeListener(this);
	}

	/** 标题、字号(sp)、普通与选中的文字颜色、各标题上方的图标（可为null） */
	public void setTabs(String[] titles, float textSize, int normalColor, int selectedColor, int[] icons) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		// Clearing both the row and the list lets setTabs be called again without leaving the old
		// tabs behind.
		titleLayout.removeAllViews();
		tabs.clear();
		for (int i = 0; i < titles.length; i++) {
			TextView tab = new TextView(activity);
			tab.setText(titles[i]);
			tab.setTextSize(textSize);
			tab.setGravity(Gravity.CENTER);
			// Icons are optional and may be fewer than titles: tabs past the end of the array get
			// none. Each icon goes in the top slot, above the text.
			if (icons != null && i < icons.length) {
				tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
			}
			// The tag is the page index onClick hands to the pager, so it must equal the tab's
			// position in tabs.
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 shares the row equally. For example, three tabs in a 900 px
			// row get 300 px each.
			titleLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			tabs.add(tab);
		}
		// Colours the tabs for the pager's current page right away, because onPageSelected only
		// fires on later changes.
		refresh();
	}

	public void setupTabs(String[] titles, float textSize, int normalColor, int selectedColor, int[] icons) {
		setTabs(titles, textSize, normalColor, selectedColor, icons);
	}

	public void setupTabs(String[] titles, float textSize, int normalColor, int selectedColor) {
		setTabs(titles, textSize, normalColor, selectedColor, null);
	}

	public void setTitles(String[] titles, float textSize, int normalColor, int selectedColor) {
		setTabs(titles, textSize, normalColor, selectedColor, null);
	}

	public void setupTabs(String[] titles, int normalColor, int selectedColor) {
		setTabs(titles, DEFAULT_TEXT_SIZE, normalColor, selectedColor, null);
	}

	/** 标题取自字符串资源 */
	public void setup(int[] titleResIds, int normalColor, int selectedColor) {
		String[] titles = new String[titleResIds.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = activity.getString(titleResIds[i]);
		}
		setTabs(titles, DEFAULT_TEXT_SIZE, normalColor, selectedColor, null);
	}

	public void setColors(int[] titleResIds, int normalColor, int selectedColor) {
		setup(titleResIds, normalColor, selectedColor);
	}

	/** 每次返回同一个 ViewPager */
	public ViewPager build() {
		return viewPager;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	/** 改最后一个标签的标题（如“下载中(3)”） */
	public void setTitle(CharSequence title) {
		// Before any tabs exist this does nothing rather than failing.
		if (!tabs.isEmpty()) {
			tabs.get(tabs.size() - 1).setText(title);
		}
	}

	/** 按当前页重设各标题的颜色和选中状态 */
	public void refresh() {
		// Compares each index with the pager's position. With page 1 current out of three, tab 1
		// gets selectedColor and tabs 0 and 2 get normalColor. setSelected also lets state-based
		// backgrounds follow.
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == current);
			tabs.get(i).setTextColor(i == current ? selectedColor : normalColor);
		}
	}

	public void redraw() {
		titleLayout.requestLayout();
		titleLayout.invalidate();
	}

	@Override
	public void onClick(View v) {
		// The tag is the boxed index set in setTabs; the resulting page change reaches
		// onPageSelected, which recolours the tabs.
		viewPager.setCurrentItem((Integer) v.getTag());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			// Only the page position is forwarded; the scroll offsets are dropped.
			listener.onTabScrolled(position);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Recolours first, so listeners already see tabs that match the new page.
		refresh();
		if (listener != null) {
			// The same position goes to four listener methods, always in this order.
			listener.onTabSelected(position);
			listener.onTabChanged(position);
			listener.onPageSelected(position);
			listener.refreshFragment(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
