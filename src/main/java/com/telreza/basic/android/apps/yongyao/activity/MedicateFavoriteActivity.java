/*
 * Offers four favourite categories, and each button opens MedicateFavoriteListActivity with a
 * title resource id and a category type from 1 to 4. The list uses that type to load its
 * favourites and to choose the detail screen for a row.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;

public class MedicateFavoriteActivity extends BaseZlzsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflateContent(R.layout.activity_medicate_favorite_layout);
		initViews();
	}
	
	@Override
	public final void onInitData() {
		super.onInitData();
		
		titleText.setText(R.string.favorite_center);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void initViews() {
		// 为四个按钮设置点击事件
		findViewById(R.id.activity_medicate_favorite_layout_western_tv).setOnClickListener(this);
		findViewById(R.id.activity_medicate_favorite_layout_chinese_tv).setOnClickListener(this);
		findViewById(R.id.activity_medicate_favorite_layout_guide_tv).setOnClickListener(this);
		findViewById(R.id.activity_medicate_favorite_layout_peiwu_tv).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent i;
		// Built before the switch on every click; the back case leaves it unused.
		i = new Intent(getApplicationContext(),MedicateFavoriteListActivity.class);
		
		switch (v.getId()) {
		case R.id.activity_medicate_favorite_layout_western_tv:
			// In the list's openDetail, types 1 and 2 lead to MedicateDetailActivity, 3 to the
			// guide detail and 4 to the peiwu detail.
			i.putExtra("titleStringId", R.string.yongyao_western_drug);
			i.putExtra("type", 1);
			startActivity(i);
			ActivityUtils.playOpenAnimation(this);
			break;
		case R.id.activity_medicate_favorite_layout_chinese_tv:
			i.putExtra("titleStringId", R.string.yongyao_chinese_drug);
			i.putExtra("type", 2);
			startActivity(i);
			ActivityUtils.playOpenAnimation(this);
			break;
		case R.id.activity_medicate_favorite_layout_guide_tv:
			i.putExtra("titleStringId", R.string.yongyao_guide);
			i.putExtra("type", 3);
			startActivity(i);
			ActivityUtils.playOpenAnimation(this);
			break;
		case R.id.activity_medicate_favorite_layout_peiwu_tv:
			i.putExtra("titleStringId", R.string.yongyao_peiwu);
			i.putExtra("type", 4);
			startActivity(i);
			ActivityUtils.playOpenAnimation(this);
			break;
		case R.id.title_btn_left:// 返回
			exitApp();
			break;
		}
	}

}
