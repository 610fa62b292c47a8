/*
 * Shows one drug's details. The intent supplies the drug id, category type, title and table name.
 * A background task reads the record from the database picked by type, and showDrugInfo then fills
 * a list header with the name and maker lines plus one list row per non-blank instruction field.
 * readIntent must have set type and medicineId before onCreate starts LoadDrugDetailTask, since
 * the task reads them straight from the activity. The title's right button toggles a favourite
 * through FavoriteManager and keeps isFavorite in step with it, while the footer buttons open the
 * company, debug, instruction, buy and interact screens from the loaded drugInfo.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.apps.yongyao.adapter.DrugDetailAdapter;
import com.telreza.basic.android.apps.yongyao.bean.DrugDetailItem;
import com.telreza.basic.android.apps.yongyao.bean.DrugInfoBean;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;
import com.telreza.basic.android.apps.yongyao.db.ComponentDbHelper;
import com.telreza.basic.android.apps.yongyao.db.DrugDbHelper;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;

import java.util.ArrayList;

public class MedicateDetailActivity extends BaseZlzsLoadingActivity {

	TextView truenameView, englishView, itemnameView, companyView;
	LinearLayout bottomLayout;
	ListView listView;
	DrugDetailAdapter adapter;
	TextView noDataView;
	/**
	 * Null until the load task finishes, and still null when the query finds nothing; favouriting
	 * and the footer handlers read from it.
	 */
	DrugInfoBean drugInfo;

	int type; // 药物类型 1西药 2中药
	String medicineId; // 从上个页面传过来的药物id
	private String title; // 药品名称
	String tableName; // 传给公司详情页

	// 收藏
	private FavoriteManager favoriteManager;
	/**
	 * Never null after readIntent, because an empty or missing session uid is replaced by "" so
	 * favourites are checked and added under one key.
	 */
	private String uid;
	/**
	 * Read once in readIntent and flipped only after FavoriteManager reports success, so it
	 * follows the stored state that picks the right button's image and the result set in exitApp.
	 */
	private boolean isFavorite;
	/**
	 * Inflated without a parent and added as the ListView's header, so the name and company lines
	 * scroll together with the instruction rows.
	 */
	private LinearLayout headerView;

	// 显示加载到的药品信息，为空时显示无数据提示
	static void showDrugInfo(MedicateDetailActivity activity, DrugInfoBean drugInfo) {
		// Static and handed the activity explicitly; it runs from the task's onPostExecute on the
		// UI thread and needs every view that initViews creates.
		Resources r = activity.getResources();
		activity.rightButton.setVisibility(View.VISIBLE);
		activity.drugInfo = drugInfo;
		if (drugInfo == null) {
			activity.noDataView.setVisibility(View.VISIBLE);
		} else {
			activity.bottomLayout.setVisibility(View.VISIBLE);
			// Blank or whitespace-only header fields are hidden rather than shown with an empty
			// value, and each string resource is a format pattern that receives the field value.
			if (drugInfo.truename != null && !TextUtils.isEmpty(drugInfo.truename.trim())) {
				activity.truenameView.setText(String.format(r.getString(R.string.drug_detail_truename), drugInfo.truename));
			} else {
				activity.truenameView.setVisibility(View.GONE);
			}
			if (drugInfo.english != null && !TextUtils.isEmpty(drugInfo.english.trim())) {
				activity.englishView.setText(String.format(r.getString(R.string.drug_detail_english), drugInfo.english));
			} else {
				activity.englishView.setVisibility(View.GONE);
			}
			if (drugInfo.itemname != null && !TextUtils.isEmpty(drugInfo.itemname.trim())) {
				activity.itemnameView.setText(String.format(r.getString(R.string.drug_detail_itemname), drugInfo.itemname));
			} else {
				activity.itemnameView.setVisibility(View.GONE);
			}
			if (drugInfo.company != null && !TextUtils.isEmpty(drugInfo.company)) {
				activity.companyView.setText(String.format(r.getString(R.string.drug_detail_company_format), drugInfo.company));
			} else {
				activity.companyView.setVisibility(View.GONE);
			}

			// Builds one row per non-blank section in this fixed order, and the leading number
			// goes to DrugDetailItem unchanged; for example, a record with only composition and
			// usage set yields two rows, numbered 1 and 3.
			ArrayList<DrugDetailItem> list = new ArrayList<DrugDetailItem>();
			if (drugInfo.composition != null && !TextUtils.isEmpty(drugInfo.composition.trim())) {
				list.add(new DrugDetailItem(1, r.getString(R.string.drug_detail_composition), drugInfo.composition));
			}
			if (drugInfo.attending != null && !TextUtils.isEmpty(drugInfo.attending.trim())) {
				list.add(new DrugDetailItem(2, r.getString(R.string.drug_detail_attending), drugInfo.attending));
			}
			if (drugInfo.usage != null && !TextUtils.isEmpty(drugInfo.usage.trim())) {
				list.add(new DrugDetailItem(3, r.getString(R.string.drug_detail_usage), drugInfo.usage));
			}
			if (drugInfo.notes != null && !TextUtils.isEmpty(drugInfo.notes.trim())) {
				list.add(new DrugDetailItem(4, r.getString(R.string.drug_detail_notes), drugInfo.notes));
			}
			if (drugInfo.effect != null && !TextUtils.isEmpty(drugInfo.effect.trim())) {
				list.add(new DrugDetailItem(5, r.getString(R.string.drug_detail_effect), drugInfo.effect));
			}
			if (drugInfo.taboo != null && !TextUtils.isEmpty(drugInfo.taboo.trim())) {
				list.add(new DrugDetailItem(6, r.getString(R.string.drug_detail_taboo), drugInfo.taboo));
			}
			if (drugInfo.interactions != null && !TextUtils.isEmpty(drugInfo.interactions.trim())) {
				list.add(new DrugDetailItem(7, r.getString(R.string.drug_detail_interactions), drugInfo.interactions));
			}
			if (drugInfo.usage_women != null && !TextUtils.isEmpty(drugInfo.usage_women.trim())) {
				list.add(new DrugDetailItem(8, r.getString(R.string.drug_detail_usage_women), drugInfo.usage_women));
			}
			if (drugInfo.overdose != null && !TextUtils.isEmpty(drugInfo.overdose.trim())) {
				list.add(new DrugDetailItem(9, r.getString(R.string.drug_detail_overdose), drugInfo.overdose));
			}
			if (drugInfo.toxicology != null && !TextUtils.isEmpty(drugInfo.toxicology.trim())) {
				list.add(new DrugDetailItem(9, r.getString(R.string.drug_detail_toxicology), drugInfo.toxicology));
			}
			if (drugInfo.pharmacokinetics != null && !TextUtils.isEmpty(drugInfo.pharmacokinetics.trim())) {
				list.add(new DrugDetailItem(9, r.getString(R.string.drug_detail_pharmacokinetics), drugInfo.pharmacokinetics));
			}
			// A new adapter is built on each call and replaces any earlier one on the list.
			activity.adapter = new DrugDetailAdapter(activity, list);
			activity.listView.setAdapter(activity.adapter);
		}
	}

	@Override
	public final void readIntent() {
		Intent i = getIntent();
		// type defaults to 0 when the extra is absent, and LoadDrugDetailTask then reads from
		// DrugDbHelper as for any type other than 2.
		type = i.getIntExtra("type", 0);
		medicineId = i.getStringExtra("medicine_id");
		title = i.getStringExtra("title");// 药品名称
		tableName = i.getStringExtra("table_name");

		favoriteManager = FavoriteManager.getInstance(getApplicationContext());
		uid = UserSession.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			uid = "";
		}
		// onInitData picks the right button's image from this value.
		isFavorite = favoriteManager.isFavorite(medicineId, type, uid);
	}
	
	@Override
	public final void onInitData() {
		if(!TextUtils.isEmpty(title)){
			titleText.setText(title);
		}
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		// Stays hidden until showDrugInfo runs, so the image chosen below is already in place when
		// the button appears.
		rightButton.setVisibility(View.GONE);
		
		if(isFavorite){
			rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
		}else{
			rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
		}
	}
	
	@Override
	public final void initViews() {
		listView = (ListView) findViewById(R.id.activity_medicate_detail_layout_lv);
		
		// One font size from AppUtils applies to all four header lines.
		float textSize = AppUtils.getFontSize(this);
		
		// header
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_medicate_detail_top, null, false);
		truenameView = (TextView) headerView.findViewById(R.id.activity_medicate_detail_top_tv_truename);
		englishView = (TextView) headerView.findViewById(R.id.activity_medicate_detail_top_tv_english);
		itemnameView = (TextView) headerView.findViewById(R.id.activity_medicate_detail_top_tv_itemname);
		companyView = (TextView) headerView.findViewById(R.id.activity_medicate_detail_top_tv_company);
		bottomLayout = (LinearLayout) findViewById(R.id.activity_medicate_detail_laout_bottom);
		noDataView = (TextView) findViewById(R.id.activity_mediciate_detail_tv_no_data);
		
		// 设置字号
		truenameView.setTextSize(textSize);
		englishView.setTextSize(textSize);
		itemnameView.setTextSize(textSize);
		companyView.setTextSize(textSize);

		// 添加头部
		listView.addHeaderView(headerView);

		// 为底部按钮设置点击事件
		findViewById(R.id.activity_medicate_detail_foot_layout_company).setOnClickListener(this);
		findViewById(R.id.activity_medicate_detail_foot_layout_debug).setOnClickListener(this);
		findViewById(R.id.activity_medicate_detail_foot_layout_instruction).setOnClickListener(this);
		findViewById(R.id.activity_medicate_detail_foot_layout_buy).setOnClickListener(this);
		findViewById(R.id.activity_medicate_detail_foot_layout_interact).setOnClickListener(this);
	}

	@Override
	protected final void exitApp() {
		// A caller waiting for a result receives RESULT_OK only if the drug is not a favourite
		// when leaving, for example after the user cancelled it here; otherwise this method sets
		// no result.
		if (!isFavorite) {
			setResult(Activity.RESULT_OK);
		}

		super.exitApp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflateContent(R.layout.activity_medicate_detail_layout);
		initViews();
		
		// The task ignores the string argument and reads type and medicineId from the activity, so
		// readIntent must already have filled them.
		new LoadDrugDetailTask(this).execute("");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent i;
		switch (v.getId()) {
		case R.id.title_btn_left:// 返回
			exitApp();
			break;
		case R.id.title_btn_right:
			// Removal is keyed by id and type as a string with no uid, while adding below also
			// takes the uid.
			if (isFavorite) {
				// 如果当前数据已经收藏，则清除数据中对应记录，并改变按钮样式，通知用户取消收藏成功
				if (favoriteManager.removeFavorite(medicineId, String.valueOf(type))) {
					rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
					isFavorite = !isFavorite;
					showToast(R.string.title_favorite_cancle);
				}
			} else if (drugInfo != null) {
				// 如果当前数据未收藏，则将数据加入数据库，并改变按钮样式，提示用户收藏成功
				FavoriteItem item = new FavoriteItem();
				// Relies on drugInfo being loaded; the right button is shown only from
				// showDrugInfo, and a null result still shows it, so adding is skipped then.
				item.id = drugInfo.id;
				// The favourite is stored under the intent's title, which
				// MedicateFavoriteListActivity passes back as this screen's title when the
				// favourite is opened.
				item.title = title;
				item.attending = drugInfo.attending;
				item.company = drugInfo.company;
				// The button image and isFavorite change only when the manager reports success, so
				// a failed add leaves both as they were.
				if (favoriteManager.addFavorite(item, type, uid)) {
					rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
					isFavorite = !isFavorite;
					showToast(R.string.title_favorite_suceess);
				}
			}
			break;
		case R.id.activity_medicate_detail_foot_layout_company:
			// An empty company_id means there is no company page to open; otherwise the company
			// name, table name and type go along with the id.
			if (TextUtils.isEmpty(drugInfo.company_id)) {
				showToast(R.string.drug_no_company_info);
			}else{
				i = new Intent(this, MedicateCompanyDetailActivity.class);
				i.putExtra("company_name", drugInfo.company); // 药品厂商名称
				i.putExtra("company_id", drugInfo.company_id);
				i.putExtra("table_name", tableName);
				i.putExtra("type", type);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.activity_medicate_detail_foot_layout_debug:
			// The debug and buy buttons open the same screen and differ only in the type extra,
			// which is 2 here and 3 for buy.
			i = new Intent(this, MedicateDebugActivity.class);
			//我要勘误
			i.putExtra("type", 2);
			i.putExtra("mid", drugInfo.id);
			i.putExtra("itemname", drugInfo.itemname);
			i.putExtra("company", drugInfo.company);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_medicate_detail_foot_layout_instruction: // 药品说明书
			i = new Intent(this, MedicateDrugDetailActivity.class);
			// The whole record is passed as an extra that MedicateDrugDetailActivity reads back
			// with getSerializableExtra under the same key.
			i.putExtra("drugbean", drugInfo);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_medicate_detail_foot_layout_buy:
			i = new Intent(this, MedicateDebugActivity.class);
			//我要求购
			i.putExtra("type", 3);
			i.putExtra("mid", drugInfo.id);
			i.putExtra("itemname", drugInfo.itemname);
			i.putExtra("company", drugInfo.company);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_medicate_detail_foot_layout_interact:
			// Interactions are looked up by the component text, so an empty value shows a toast
			// instead of opening the screen.
			if(TextUtils.isEmpty(drugInfo.component)){
				showToast("暂无此药品的相互作用");
			}else{
				i = new Intent(this, ComponentInteractActivity.class);
				i.putExtra("component", drugInfo.component);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		}
	}

	/** 在后台读出药品的说明书（中成药从中成药数据集，其他从西药数据集），读完后显示 */
	static class LoadDrugDetailTask extends AsyncTask<String, Void, DrugInfoBean> {
		/**
		 * Holds the activity directly so it can read type and medicineId and post the result back.
		 */
		private final MedicateDetailActivity activity;

		LoadDrugDetailTask(MedicateDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected DrugInfoBean doInBackground(String... params) {
			// Type 2 reads from ComponentDbHelper, which can be assigned to a DrugDbHelper; every
			// other type, including the default 0, uses DrugDbHelper.
			DrugDbHelper helper = activity.type == 2 ? ComponentDbHelper.getInstance() : DrugDbHelper.getInstance();
			return helper.queryDrug(activity.medicineId);
		}

		@Override
		protected void onPostExecute(DrugInfoBean result) {
			// Runs on the UI thread; a null result makes showDrugInfo show the no-data text.
			showDrugInfo(activity, result);
		}
	}
}
