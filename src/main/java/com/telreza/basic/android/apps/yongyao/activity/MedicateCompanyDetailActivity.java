/*
 * A company detail screen. A header shows the company's introduction and contact fields, and below
 * it is a list of the company's drugs. onCreate inflates the layout, then calls onLoadData to
 * build the header, attach it and set the adapter, which wraps the shared items list. Next it
 * starts LoadCompanyTask with companyId. The task queries the company, and loadCompany fills a
 * CompanyInfo with that company's drugs. onPostExecute copies the result into items, refreshes the
 * adapter and shows the no-data text when nothing was found. Tapping a drug row opens its detail
 * screen with type and table name passed on.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yongyao.bean.CompanyInfo;
import com.telreza.basic.android.apps.yongyao.bean.DrugItem;
import com.telreza.basic.android.apps.yongyao.db.ComponentDbHelper;
import com.telreza.basic.android.apps.yongyao.db.DrugDbHelper;
import com.telreza.basic.android.util.AppUtils;

import java.util.ArrayList;

public class MedicateCompanyDetailActivity extends BaseZlzsLoadingActivity {

	private LinearLayout headerView;
	TextView introText;
	TextView telephoneText;
	TextView addressText;
	TextView postcodeText;
	TextView faxText;
	TextView websiteText;
	com.telreza.basic.android.apps.yongyao.adapter.MedicateCompanyAdapter adapter;
	ListView listView;
	TextView noDataText;
	private String companyId;
	int type;
	private String companyName;
	private String tableName;
	private Intent intent;
	/**
	 * Shared with the adapter, which is created over this list in onInitView. showCompanyInfo
	 * appends to it, and the click listener indexes it.
	 */
	ArrayList<DrugItem> items = new ArrayList<DrugItem>();
	private float textSize;
	private float titleTextSize;

	/**
	 * Runs on the task's background thread. Each row read replaces companyInfo, so the last row
	 * wins. An empty cursor returns null. An exception is printed, and whatever was built so far
	 * is returned.
	 */
	private CompanyInfo loadCompany(Cursor cur) {
		CompanyInfo companyInfo = null;
		try {
			while (cur.moveToNext()) {
				companyInfo = new CompanyInfo();
				companyInfo.drugs = new ArrayList<DrugItem>();
				companyInfo.id = cur.getString(cur.getColumnIndex("id"));
				companyInfo.company = cur.getString(cur.getColumnIndex("company"));
				companyInfo.telephone = cur.getString(cur.getColumnIndex("telephone"));
				companyInfo.fax = cur.getString(cur.getColumnIndex("fax"));
				companyInfo.address = cur.getString(cur.getColumnIndex("address"));
				companyInfo.postcode = cur.getString(cur.getColumnIndex("postcode"));
				companyInfo.website = cur.getString(cur.getColumnIndex("website"));
				companyInfo.introduction = cur.getString(cur.getColumnIndex("introduction"));
				ArrayList<DrugItem> drugItems = companyInfo.drugs;
				String id = companyInfo.id;
				ArrayList<DrugItem> data = new ArrayList<DrugItem>();
				// type 1 reads drugs from DrugDbHelper and type 2 from ComponentDbHelper. Any
				// other type leaves the drug list empty.
				switch (type) {
				case 1:
					data.addAll(DrugDbHelper.getInstance().queryByCompany(id));
					break;
				case 2:
					data.addAll(ComponentDbHelper.getInstance().queryByCompany(id));
					break;
				default:
					break;
				}
				drugItems.addAll(data);
			}
			cur.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return companyInfo;
	}

	/**
	 * A null result leaves the header and list as they are. Each format string takes one value.
	 * The drugs are only appended to items, so the caller must call notifyDataSetChanged, which
	 * onPostExecute does right after.
	 */
	private void showCompanyInfo(CompanyInfo companyInfo) {
		if (companyInfo != null) {
			if (!TextUtils.isEmpty(companyInfo.introduction)) {
				introText.setText(Html.fromHtml(companyInfo.introduction));
			} else {
				introText.setText("\u6682\u65e0");
			}
			telephoneText.setText(String.format(getResources().getString(R.string.drug_company_telephone), companyInfo.telephone));
			addressText.setText(String.format(getResources().getString(R.string.drug_company_address), companyInfo.address));
			postcodeText.setText(String.format(getResources().getString(R.string.drug_company_postcode), companyInfo.postcode));
			faxText.setText(String.format(getResources().getString(R.string.drug_company_fax), companyInfo.fax));
			websiteText.setText(String.format(getResources().getString(R.string.drug_company_website), companyInfo.website));
			ArrayList<DrugItem> drugItems = companyInfo.drugs;
			items.addAll(drugItems);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onInitView() {
		textSize = AppUtils.getTextSize(this);
		titleTextSize = textSize + 2;
		intent = getIntent();
		// Uses the field's current value, 0, as the default. With no "type" extra, loadCompany
		// adds no drugs and the task queries DrugDbHelper.
		type = intent.getIntExtra("type", type);
		companyId = intent.getStringExtra("company_id");
		companyName = intent.getStringExtra("company_name");
		tableName = intent.getStringExtra("table_name");

		adapter = new com.telreza.basic.android.apps.yongyao.adapter.MedicateCompanyAdapter(this, items);
	}

	@Override
	public final void onInitData() {
		if (!TextUtils.isEmpty(companyName)) {
			titleText.setText(companyName);
		} else {
			titleText.setText(R.string.drug_company);
		}
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		// Inflated with no parent, because the ListView becomes its owner through addHeaderView.
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_medicate_company_detail_header_layout,
				null, false);
		introText = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_intro);
		introText.setLineSpacing(0, 1.2f);
		introText.setTextSize(textSize);
		telephoneText = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_telephone);
		addressText = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_address);
		postcodeText = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_postcode);
		faxText = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_fax);
		websiteText = (TextView) headerView.findViewById(R.id.view_medicate_company_detail_header_layout_website);
		telephoneText.setTextSize(textSize);
		addressText.setTextSize(textSize);
		postcodeText.setTextSize(textSize);
		faxText.setTextSize(textSize);
		websiteText.setTextSize(textSize);

		listView = (ListView) findViewById(R.id.activity_medicate_company_detail_layout_lv);
		noDataText = (TextView) findViewById(R.id.activity_mediciate_company_detail_layout_tv_no_data);

		// The header is added before setAdapter and is not selectable. It takes list position 0,
		// which the click listener allows for.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CompanyItemClickListener(MedicateCompanyDetailActivity.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			exitApp();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_medicate_company_detail_layout);
		onLoadData();
		// The task's onPostExecute uses listView, noDataText and adapter, so the views must
		// already be set up by onLoadData above.
		new LoadCompanyTask(this).execute(companyId);
	}

	/** 在后台读出企业 id 的信息和药品（中成药从中成药数据集，其他从西药数据集），读完后显示，没有时显示无数据 */
	static class LoadCompanyTask extends AsyncTask<String, Void, CompanyInfo> {
		private final MedicateCompanyDetailActivity activity;

		LoadCompanyTask(MedicateCompanyDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected CompanyInfo doInBackground(String... params) {
			// ComponentDbHelper can be held as a DrugDbHelper, so the same queryCompany call
			// serves both data sets. Type 2 picks the component one, and every other type picks
			// the drug one.
			DrugDbHelper helper = activity.type == 2 ? ComponentDbHelper.getInstance() : DrugDbHelper.getInstance();
			Cursor cursor = helper.queryCompany(params[0]);
			CompanyInfo companyInfo = activity.loadCompany(cursor);
			cursor.close();
			return companyInfo;
		}

		@Override
		protected void onPostExecute(CompanyInfo result) {
			activity.showCompanyInfo(result);
			activity.adapter.notifyDataSetChanged();
			activity.noDataText.setVisibility(result == null ? View.VISIBLE : View.GONE);
		}
	}

	/** 点企业的一种药品（列表的第 0 行是企业信息）打开它的详情 */
	static class CompanyItemClickListener implements AdapterView.OnItemClickListener {
		private final MedicateCompanyDetailActivity activity;

		CompanyItemClickListener(MedicateCompanyDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header shifts positions by one. Tapping position 3 opens items.get(2).
			DrugItem item = activity.items.get(position - 1);
			Intent intent = new Intent(activity, MedicateDetailActivity.class);
			intent.putExtra("type", activity.type);
			intent.putExtra("title", item.itemname);
			intent.putExtra("medicine_id", item.id);
			intent.putExtra("table_name", activity.tableName);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
