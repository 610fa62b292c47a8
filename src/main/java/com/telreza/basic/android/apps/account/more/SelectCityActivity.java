/*
 * Builds a two-level province and city list from local database tables and returns the city the
 * user taps. onLoadData reads every province and every city, groups the cities under their
 * province, and turns each group into DiseaseClass nodes that DiseaseClassAdapter and the custom
 * list view display. The group given by the "position" extra is selected and expanded. A child tap
 * returns its name, id and group index with RESULT_OK, and any other click simply closes the
 * screen.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.DiseaseClassAdapter;
import com.telreza.basic.android.apps.account.db.CityDao;
import com.telreza.basic.android.apps.account.db.ProvinceDao;
import com.telreza.basic.android.apps.account.bean.City;
import com.telreza.basic.android.apps.account.bean.DiseaseClass;
import com.telreza.basic.android.apps.account.bean.Province;
import com.telreza.basic.android.view.DiseaseClassListView;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseZlzsLoadingActivity implements
		OnChildClickListener {
	private List<Province> provinces;
	private List<List<City>> cityGroups;
	private List<DiseaseClass> groups = new ArrayList<DiseaseClass>();
	/**
	 * Group index to select and expand; it is read from the "position" extra in onInitView and
	 * must be set before onLoadData runs.
	 */
	private int position = 0;
	private String selectedId;

	
	@Override
	public final void onLoadData() {
		DiseaseClassListView listView = (DiseaseClassListView) findViewById(R.id.activity_select_city_layout_lv);
		listView.bindHeader((ViewGroup) findViewById(R.id.activity_select_city_layout_rl_top), R.id.activity_select_city_layout_tv_top);
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(this);

		ProvinceDao provinceDao = new ProvinceDao(SelectCityActivity.this);
		CityDao cityDao = new CityDao(SelectCityActivity.this);
		provinces = provinceDao.queryAll();
		// With no provinces or no cities, groups stays empty and the list is given an empty
		// adapter.
		if (provinces != null && provinces.size() > 0) {
			List<City> citys = cityDao.queryAll();
			if (citys != null && citys.size() > 0) {
				List<String> group = new ArrayList<String>();
				int size3 = provinces.size();
				cityGroups = new ArrayList<List<City>>();
				// an incomplete province stops the grouping and no groups are built
				boolean allValid = true;
				for (int i = 0; i < size3; i++) {
					Province province = provinces.get(i);
					if (selectedId != null) {
						selectedId.equals(province.getId());
					}
					if (province != null && !TextUtils.isEmpty(province.getName())
							&& !TextUtils.isEmpty(province.getId())) {
						group.add(province.getName());
						List<City> citie = new ArrayList<City>();
						// mm is 1 until this province's first matching city is found. At that
						// point a synthetic City carrying the province's own id and name is put at
						// the head of the group. A province with no cities gets an empty group and
						// no synthetic entry.
						int mm = 1;
						// The scan runs backwards, so remove(j) shifts only entries that have
						// already been visited. Each matched city is removed, which shortens the
						// scan for later provinces. For cities A, B, C of province P in table
						// order, the group becomes P, C, B, A.
						for (int j = citys.size() - 1; j >= 0 ; j--) {
							if (province.getId().equals(citys.get(j).getProvinceId())) {
								if (mm == 1) {
									City c = new City();
									c.setId(province.getId());
									c.setName(province.getName());
									citie.add(c);
									mm = 0;
								}
								City city = citys.get(j);
								citie.add(city);
								citys.remove(j);
							}
						}
						// cityGroups index i lines up with provinces index i, and the conversion
						// loop below depends on this.
						cityGroups.add(citie);
					} else {
						allValid = false;
						break;
					}
				}

				// Groups are built only when every province had a name and an id; otherwise groups
				// stays empty.
				if (allValid) {
				int size1 = provinces.size();
				for (int i = 0; i < size1; i++) {
					DiseaseClass disease = new DiseaseClass();

					List<DiseaseClass> cityItems = new ArrayList<DiseaseClass>();
					int size2 = cityGroups.get(i).size();
					for (int j = 0; j < size2; j++) {
						DiseaseClass cityItem = new DiseaseClass();
						City city = cityGroups.get(i).get(j);
						// Children carry city ids, except the synthetic first child, which carries
						// the province id.
						cityItem.id = city.getId();
						cityItem.name = city.getName();
						cityItems.add(cityItem);
					}

					Province province = provinces.get(i);
					disease.children = cityItems;
					disease.id = province.getId();
					disease.name = province.getName();
					groups.add(disease);
				}
				}
			}
		}
		DiseaseClassAdapter mDiseaseExpandableListViewAdapter = new DiseaseClassAdapter(
				this, groups);
		listView.setDiseaseAdapter(mDiseaseExpandableListViewAdapter, groups);
		listView.setSelection(position);
		listView.expandGroup(position);
	}

	@Override
	public final void onInitData() {
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		titleText.setText("选择城市");
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onInitView() {
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click sent here closes the screen without setting a result.
		v.getId();
		finish();
		overridePendingTransition(R.anim.push_no_move,
				R.anim.push_bottom_out);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_select_city_layout);
		onLoadData();
	}

	@Override
	protected final void exitApp() {
		super.exitApp();
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The tapped child is read from groups, using the same group and child indexes the adapter
		// was built from.
		String cName = groups.get(groupPosition).children.get(childPosition).name;
		String cId = groups.get(groupPosition).children.get(childPosition).id;
		Intent intent = new Intent();
		intent.putExtra("city_name", cName);
		intent.putExtra("city_id", cId);
		// The group index is returned so the caller can reopen this screen at the same province,
		// as SelectHospitalActivity does through cityPosition.
		intent.putExtra("position", groupPosition);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
		return false;
	}

}
