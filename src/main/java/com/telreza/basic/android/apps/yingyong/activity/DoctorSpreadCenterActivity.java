/*
 * Shows four promotion statistics pages under tabs from the doctor_question_type array, each a
 * SpreadStatisticsFragment built with an index from 0 to 3. The fragments list keeps tab order, so
 * onTabChanged can refresh the fragment at the selected position. finishDelayed sets RESULT_OK and
 * closes the screen 600 ms later through ShareDelayHandler. showTitle reveals the statistics
 * button that opens SpreadAnswerStatisticsActivity.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yikao.adapter.FragmentListPagerAdapter;
import com.telreza.basic.android.apps.yingyong.fragment.SpreadStatisticsFragment;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.PageChangeListener;
import com.telreza.basic.android.util.TabBarBuilder;

import java.util.ArrayList;

/**
 * 家庭医生推广中心
 */
public class DoctorSpreadCenterActivity extends BaseZlzsFragmentActivity implements PageChangeListener {

	private ViewPager pager;
	
	/**
	 * Built in onLoadData; onTabChanged needs it set before any tab change arrives.
	 */
	private ArrayList<Fragment> fragments; 
	
	@Override
	public final void onTabSelected(int position) {
		
	}

	@Override
	public final void onTabChanged(int position) {
		// The bounds check skips positions outside the four fragments.
		if(position < fragments.size()){
			((SpreadStatisticsFragment)fragments.get(position)).refreshData();
		}
	}
	
	@Override
	public final void onInitView() {
		super.onInitView();
		titleText.setText("家庭医生推广中心");
		leftButton.setText("返回");
		rightButton.setText("统计");
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		// The right button ends up hidden despite the line above; showTitle is what makes it
		// visible.
		rightButton.setVisibility(View.GONE);
		
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		SpreadStatisticsFragment fragment1 = new SpreadStatisticsFragment(this, 0);
		
		SpreadStatisticsFragment fragment2 = new SpreadStatisticsFragment(this, 1);
		
		SpreadStatisticsFragment fragment3 = new SpreadStatisticsFragment(this, 2);
		
		SpreadStatisticsFragment fragment4 = new SpreadStatisticsFragment(this, 3);
		
		fragments = new ArrayList<Fragment>();
		
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		fragments.add(fragment4);
		
		TabBarBuilder tabHelper = new TabBarBuilder(this);
		
		tabHelper.setupTabs(getResources().getStringArray(R.array.doctor_question_type),
				getResources().getColor(R.color.color_333333), getResources()
						.getColor(R.color.color_2173ae));
		
		pager = tabHelper.getViewPager();
		
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(),
				fragments);

		// With four pages, a limit of 3 keeps all of them alive, so refreshData reaches an
		// attached fragment.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		tabHelper.setPageChangeListener(this);
	}
	
	/**
	 * 设置结果后延迟 600 毫秒发送消息
	 */
	public final void finishDelayed() {
		setResult(RESULT_OK);
        // A new handler is made on each call; the no-argument Handler constructor binds to the
        // calling thread's Looper and throws on a thread without one.
        ShareDelayHandler handler = new ShareDelayHandler(this);
        handler.sendEmptyMessageDelayed(0, 600);
	}
	
	public final void showTitle(){
		rightButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			super.exitApp();
			break;
		case R.id.title_btn_right:
			startActivity(new Intent(getApplicationContext(), SpreadAnswerStatisticsActivity.class));
			ActivityUtils.applyOpenTransition(this);
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.common_viewpager_layout);
        onLoadData();
    }

	

	/** 延时到了关闭推广中心 */
	static final class ShareDelayHandler extends android.os.Handler {
		private final DoctorSpreadCenterActivity activity;

		ShareDelayHandler(DoctorSpreadCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// The message content is ignored; any message closes the activity.
			activity.finish();
		}
	}
}
