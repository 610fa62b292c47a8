/*
 * Shows a read-only page about another person. onInitView copies the url, name, dept, goodat and
 * infor extras from the starting intent into fields, so it must run before onLoadData. onLoadData,
 * which onCreate calls after inflating, writes those fields into the views and loads the head
 * image, and any click closes the page with a slide-out.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.jky.struct2.image.ImageLoaderManager;

/**
 * 个人其他信息
 */
public class PersonalOtherDetailPageActivity extends BaseZlzsLoadingActivity {

	private String url, name, dept, goodat, infor;

	@Override
	public void onInitView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");
		dept = intent.getStringExtra("dept");
		goodat = intent.getStringExtra("goodat");
		infor = intent.getStringExtra("infor");
	}
	
	@Override
	public void onInitData() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		titleText.setText(getResources().getString(R.string.personal_center_other_page_detail));
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
	}

	@Override
	public void onLoadData() {
		TextView nameView = (TextView)findViewById(R.id.activity_other_personal_page_layout_name);
		TextView goodatView = (TextView)findViewById(R.id.activity_other_personal_page_layout_goodat);
		TextView inforView = (TextView)findViewById(R.id.activity_other_personal_page_layout_infor);
		ImageView headView = (ImageView)findViewById(R.id.activity_other_personal_page_layout_head);
		
		// String.valueOf turns a null name into the text "null", and StringBuilder.append does the
		// same for dept; one space joins the two.
		nameView.setText(new StringBuilder(String.valueOf(name)).append(" ").append(dept).toString());
		goodatView.setText(goodat);
		inforView.setText(infor);
		
		// The big default doctor image stays shown until the url loads, and also when no url is
		// given.
		ImageLoaderManager.getInstance(this).getLoader("img_small").display(headView, url,R.drawable.ic_detault_doctor_big_img);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.title_btn_left:
		// Every view id, not only the back button, finishes the page.
		default:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_personal_other_page_dateil_layout);
		onLoadData();
	}
	
}
