/*
 * Lays out a drug's full instructions from the DrugInfoBean passed in the intent under "drugbean":
 * a bold heading, then one block per non-empty field in a fixed order. readIntent must run before
 * onInitData and initViews, since both read drugInfo without a check and initViews also uses
 * textSize. The three name fields become single formatted lines, and every other field gets a bold
 * title above HTML-rendered content.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yongyao.bean.DrugInfoBean;
import com.telreza.basic.android.util.AppUtils;

public class MedicateDrugDetailActivity extends BaseZlzsLoadingActivity {
	private Intent intent;
	private DrugInfoBean drugInfo;
	private LinearLayout container;
	/**
	 * Base text size from AppUtils; headings and section titles use it plus 2.
	 */
	private float textSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_medicate_drug_detail_layout);
		initViews();
	}
	
	@Override
	public final void readIntent() {
		intent = getIntent();
		// The extra must be present, as the later steps read drugInfo without checking it.
		drugInfo = (DrugInfoBean)intent.getSerializableExtra("drugbean");
		
		textSize = AppUtils.getFontSize(this);
	}
	
	@Override
	public final void onInitData() {
		titleText.setText(drugInfo.itemname);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void initViews() {
		container = (LinearLayout)findViewById(R.id.activity_medicate_drug_detail_layout_ll_container);
		
		Resources r = getResources();
		
		TextView drugNameText = new TextView(this);
		drugNameText.setText(R.string.drug_detail_name);
		drugNameText.setTextSize(textSize+2);
		drugNameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		drugNameText.setTextColor(getResources().getColor(R.color.color_333333));
		container.addView(drugNameText);
		
		// The order of these calls sets the display order; the first three give plain formatted
		// lines and the rest give titled HTML blocks.
		addSection(r.getString(R.string.drug_detail_truename),drugInfo.truename,false);
		addSection(r.getString(R.string.drug_detail_english),drugInfo.english,false);
		addSection(r.getString(R.string.drug_detail_itemname),drugInfo.itemname,false);
		addSection(r.getString(R.string.drug_detail_composition),drugInfo.composition,true);
		addSection(r.getString(R.string.drug_detail_character),drugInfo.character,true);
		addSection(r.getString(R.string.drug_detail_attending),drugInfo.attending,true);
		addSection(r.getString(R.string.drug_detail_standard),drugInfo.standard,true);
		addSection(r.getString(R.string.drug_detail_usage),drugInfo.usage,true);
		addSection(r.getString(R.string.drug_detail_notes),drugInfo.notes,true);
		addSection(r.getString(R.string.drug_detail_effect),drugInfo.effect,true);
		addSection(r.getString(R.string.drug_detail_taboo),drugInfo.taboo,true);
		addSection(r.getString(R.string.drug_detail_interactions),drugInfo.interactions,true);
		addSection(r.getString(R.string.drug_detail_usage_women),drugInfo.usage_women,true);
		addSection(r.getString(R.string.drug_detail_usage_children),drugInfo.usage_children,true);
		addSection(r.getString(R.string.drug_detail_usage_agedness),drugInfo.usage_agedness,true);
		addSection(r.getString(R.string.drug_detail_toxicology),drugInfo.toxicology,true);
		addSection(r.getString(R.string.drug_detail_pharmacokinetics),drugInfo.pharmacokinetics,true);
		addSection(r.getString(R.string.drug_detail_store),drugInfo.store,true);
		addSection(r.getString(R.string.drug_detail_pack),drugInfo.pack,true);
		addSection(r.getString(R.string.drug_detail_validity),drugInfo.validity,true);
		addSection(r.getString(R.string.drug_detail_company),drugInfo.company,true);
	}
	
	private void addSection(String title, String content, boolean htmlContent){
		// Only null or the empty string skips a section.
		if(content == null || "".equals(content)){
			return;
		}
		
		// One params object is shared by the block and its text views: full width, with height
		// wrapping the content.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(params);
		
		TextView content_Text = new TextView(this);
		content_Text.setLayoutParams(params);
		
		if(htmlContent){
			TextView title_Text = new TextView(this);
			title_Text.setTextSize(textSize+2);
			title_Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			title_Text.setTextColor(getResources().getColor(R.color.color_333333));
			title_Text.setLayoutParams(params);
			title_Text.setText(title);
			ll.addView(title_Text);
			
			// Content is parsed as HTML, so markup in the stored text renders as formatting
			// instead of appearing as tags.
			content_Text.setText(Html.fromHtml(content));
			content_Text.setLineSpacing(0, 1.2f);
			content_Text.setTextSize(textSize);
			content_Text.setTextColor(getResources().getColor(R.color.color_666666));
			ll.addView(content_Text);
			
			// Padding is in raw pixels: 30 above and 10 below a titled block, against 5 on each
			// side for a plain line.
			ll.setPadding(0, 30, 0, 10);
		}else{
			// Here title is used as a format pattern; for example, a pattern "Name: %s" with
			// content "X" shows "Name: X".
			content_Text.setText(String.format(title, content));
			content_Text.setTextSize(textSize);
			content_Text.setTextColor(getResources().getColor(R.color.color_666666));
			ll.addView(content_Text);
			ll.setPadding(0, 5, 0, 5);
		}
		
		container.addView(ll);
	}	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left: // 返回按钮
			exitApp();
			break;
		}
	}

}
