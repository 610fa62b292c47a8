package com.telreza.basic.android.apps.yikao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yikao.adapter.ExamFragmentAdapter;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.PageChangeListener;
import com.telreza.basic.android.util.TabBarBuilder;

import java.util.ArrayList;

/**
 * Screen with three tabs: error list, collected list and record list.
 */
public class ExamMyExamActivity extends BaseZlzsFragmentActivity implements PageChangeListener {
	private int pageType;
	private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
	
    @Override
	public final void onInitView() {
		super.onInitView();
		Intent intent = getIntent();
		pageType = intent.getIntExtra("type", 0);
	}
    
    @Override
	public final void onInitData() {
    	leftButton.setBackgroundResource(R.drawable.selector_title_back);
        titleText.setText(R.string.yk_my_error_test);
        rightButton.setText(R.string.search);
        rightButton.setBackgroundResource(R.drawable.selector_btn_search);
	}

	@Override
	public final void onLoadData() {
		ErrorListFragment errorListFragment = ErrorListFragment.newInstance("");
		CollectListFragment collectListFragment = CollectListFragment.newInstance("");
		RecordListFragment recordListFragment = RecordListFragment.newInstance("");
        fragments = new ArrayList<Fragment>();
        fragments.add(errorListFragment);
        fragments.add(collectListFragment);
        fragments.add(recordListFragment);
        TabBarBuilder tabBarBuilder = new TabBarBuilder(this);
		tabBarBuilder.setTabs(getResources().getStringArray(R.array.yk_my_test), 16f, getResources().getColor(R.color.color_333333), getResources().getColor(R.color.color_2173ae), null);
        viewPager = tabBarBuilder.getViewPager();
        ExamFragmentAdapter fragmentPagerAdapter = new ExamFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // A limit of 3 keeps all three fragments alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
		tabBarBuilder.setPageChangeListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.common_viewpager_layout);
		onLoadData();
		// Type 1 opens on the record tab (index 2); any other value opens on the error tab.
		if (pageType == 1) {
			viewPager.setCurrentItem(2);
		} else {
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
        case R.id.title_btn_left:
            finish();
            ActivityUtils.finishTransition(this);
            break;
        case R.id.title_btn_right:
            Intent intent = new Intent(this, ExamSearchActivity.class);
            // Type "-1" is passed to the search screen when it is opened from this screen.
            intent.putExtra("type","-1");
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        default:
            break;
    }
	}

	@Override
	public void refreshFragment(int position) {
		// Only the error and collected tabs are refreshed when selected; the record tab at index 2
		// is left as it is.
		if (fragments.size() >= 3) {
			switch (position) {
			case 0:
				if (fragments.get(position) != null) {
					((ErrorListFragment) fragments.get(position)).refreshData();
				}
				break;
			case 1:
				if (fragments.get(position) != null) {
					((CollectListFragment) fragments.get(position)).refreshData();
				}
				break;
			default:
				break;

			}
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		
	}
}
