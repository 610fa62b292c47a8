/*
 * Offers a fixed list of ten hospital grades and returns the chosen grade's name and id.
 * onLoadData builds the HospitalLevel list in memory and hands it to LevelListAdapter. onItemClick
 * looks up the tapped row in that same list to fill the result intent. Any other click, and
 * exitApp, close the screen with the slide-out animation and set no result.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.adapter.LevelListAdapter;
import com.telreza.basic.android.apps.account.bean.HospitalLevel;

import java.util.ArrayList;

public class SelectHosLevelActivity extends BaseZlzsLoadingActivity implements OnItemClickListener{
	private ArrayList<HospitalLevel> levels;
	@Override
	public final void onInitData() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		titleText.setText("医院等级");
	}


	@Override
	public final void onLoadData() {
		ListView listView = (ListView) findViewById(R.id.activity_positional_layout_lv);
		// The ids are strings from "2" to "11" in display order; the final "其他" entry gets "11".
		levels = new ArrayList<HospitalLevel>();
		HospitalLevel level1 = new HospitalLevel();
		level1.id="2";
		level1.name = "三级甲等";
		HospitalLevel level2 = new HospitalLevel();
		level2.id="3";
		level2.name = "三级乙等";
		HospitalLevel level3 = new HospitalLevel();
		level3.id="4";
		level3.name = "三级丙等";
		HospitalLevel level4 = new HospitalLevel();
		level4.id="5";
		level4.name = "二级甲等";
		HospitalLevel level5 = new HospitalLevel();
		level5.id="6";
		level5.name = "二级乙等";
		HospitalLevel level6 = new HospitalLevel();
		level6.id="7";
		level6.name = "二级丙等";
		HospitalLevel level7 = new HospitalLevel();
		level7.id="8";
		level7.name = "一级甲等";
		HospitalLevel level8 = new HospitalLevel();
		level8.id="9";
		level8.name = "一级乙等";
		HospitalLevel level9 = new HospitalLevel();
		level9.id="10";
		level9.name = "一级丙等";
		HospitalLevel level10 = new HospitalLevel();
		level10.id="11";
		level10.name = "其他";
		// The order of these add calls is the display order, and list index equals row position.
		// For example, row 3 returns "二级甲等" with id "5".
		levels.add(level1);
		levels.add(level2);
		levels.add(level3);
		levels.add(level4);
		levels.add(level5);
		levels.add(level6);
		levels.add(level7);
		levels.add(level8);
		levels.add(level9);
		levels.add(level10);
		LevelListAdapter adapter = new LevelListAdapter(levels, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	/**
	 * Beyond the superclass behaviour, this also closes the screen with the same slide-out used
	 * elsewhere here.
	 */
	@Override
	protected final void exitApp() {
		super.exitApp();
		this.finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click sent here closes the screen without returning a level.
		v.getId();
		this.finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_positional_layout);
		onLoadData();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// The position is used directly as the list index, which matches the adapter's one-to-one
		// rows.
		intent.putExtra("hos_level", levels.get(position).name);
		intent.putExtra("hos_level_id", levels.get(position).id);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

}
