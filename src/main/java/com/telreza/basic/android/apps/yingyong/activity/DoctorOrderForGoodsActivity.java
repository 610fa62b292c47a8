/*
 * Shows four tabs of doctor orders inside a view pager, each tab a DoctorOrderFragment created for
 * status position + 1. OrderTabFragmentAdapter stores each fragment in the matching activity field
 * as getItem builds it. onTabChanged uses those fields to refresh the newly selected tab and skips
 * any not yet created. The title's right button starts hidden; showTitle reveals it, and tapping
 * it opens DoctorAccountDetailsActivity.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.fragment.DoctorOrderFragment;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.PageChangeListener;
import com.telreza.basic.android.util.TabBarBuilder;

public class DoctorOrderForGoodsActivity extends BaseZlzsFragmentActivity implements PageChangeListener {

	private TabBarBuilder tabHelper = null;
	/**
	 * Set by the adapter's getItem, so each stays null until the pager first asks for that page.
	 */
	DoctorOrderFragment firstFragment;
	DoctorOrderFragment secondFragment;
	DoctorOrderFragment thirdFragment;
	DoctorOrderFragment fourthFragment;
	
 	@Override
	public final void onTabSelected(int position) {
	}

	@Override
	public final void onTabChanged(int position) {
		switch (position) {
		case 0:
			if(firstFragment != null){
				firstFragment.refreshData();
			}
			break;
		case 1:
			if(secondFragment != null){
				secondFragment.refreshData();
			}
			break;
		case 2:
			if(thirdFragment != null){
				thirdFragment.refreshData();
			}
			break;
		case 3:
			if(fourthFragment != null){
				fourthFragment.refreshData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText(R.string.yingyong_doctor_details_title);
		rightButton.setVisibility(View.GONE);
		titleText.setText(R.string.yingyong_doctor_order_title);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		
		tabHelper = new TabBarBuilder(this);
		
		tabHelper.setupTabs(getResources().getStringArray(R.array.DoctorOrderForGoods), 18,
				getResources().getColor(R.color.color_viewpager_titlebar),
				getResources().getColor(R.color.color_2172ae));
		
		
		// With four pages, a limit of 3 keeps every page around once created, so the fragment
		// fields keep pointing at attached fragments.
		tabHelper.getViewPager().setOffscreenPageLimit(3);

		OrderTabFragmentAdapter adapter = new OrderTabFragmentAdapter(this, getSupportFragmentManager());

		tabHelper.getViewPager().setAdapter(adapter);

		tabHelper.setPageChangeListener(this);

		tabHelper.getViewPager().setCurrentItem(0);
	}
	
	@Override
	public final void exitApp() {
		super.exitApp();
	}
	
	/**
	 * Makes the account-details button visible; onInitData starts it hidden.
	 */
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
			startActivity(new Intent(this,DoctorAccountDetailsActivity.class));
			ActivityUtils.applyOpenTransition(this);
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_doctor_order_for_goods_layout);
        onLoadData();
    }
	

	/** 四种状态的订单各一页 */
	static final class OrderTabFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {
		private final DoctorOrderForGoodsActivity activity;

		OrderTabFragmentAdapter(DoctorOrderForGoodsActivity activity, android.support.v4.app.FragmentManager manager) {
			super(manager);
			this.activity = activity;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// Positions 0 to 3 become order statuses 1 to 4.
			DoctorOrderFragment fragment = DoctorOrderFragment.newInstance(position + 1);
			switch (position) {
			case 0:
				activity.firstFragment = fragment;
				break;
			case 1:
				activity.secondFragment = fragment;
				break;
			case 2:
				activity.thirdFragment = fragment;
				break;
			// The default branch takes position 3, the last of the four pages given by getCount.
			default:
				activity.fourthFragment = fragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
}
