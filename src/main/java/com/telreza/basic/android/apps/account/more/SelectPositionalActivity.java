/*
 * Shows a fixed list of five professional titles, ids "1" to "5", ordered from highest to lowest,
 * and returns the tapped title's name and id as the result before closing.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.adapter.LevelListAdapter;
import com.telreza.basic.android.apps.account.bean.HospitalLevel;

import java.util.ArrayList;

/**
 * 职称选择
 * 
 */
public class SelectPositionalActivity extends BaseZlzsLoadingActivity implements AdapterView.OnItemClickListener {

	/**
	 * Rebuilt in onLoadData; its indexes match the list rows, so onItemClick reads it directly by
	 * row position.
	 */
	private ArrayList<HospitalLevel>	positions;

	@Override
	public final void onInitData() {

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);

		leftButton.setBackgroundResource(R.drawable.selector_title_back);

		titleText.setText("职称");
	}

	@Override
	public final void onLoadData() {

		ListView lv = (ListView) this.findViewById(R.id.activity_positional_layout_lv);

		positions = new ArrayList<HospitalLevel>();
		HospitalLevel level1 = new HospitalLevel();
		level1.id = "1";
		level1.name = "未定级（含研究生在读）";
		HospitalLevel level2 = new HospitalLevel();
		level2.id = "2";
		level2.name = "初级职称";
		HospitalLevel level3 = new HospitalLevel();
		level3.id = "3";
		level3.name = "中级职称";
		HospitalLevel level4 = new HospitalLevel();
		level4.id = "4";
		level4.name = "副高级职称";
		HospitalLevel level5 = new HospitalLevel();
		level5.id = "5";
		level5.name = "高级职称";

		// Added in reverse id order, so row 0 is id "5" and row 4 is id "1".
		positions.add(level5);
		positions.add(level4);
		positions.add(level3);
		positions.add(level2);
		positions.add(level1);

		lv.setAdapter(new LevelListAdapter(positions, this));
		lv.setOnItemClickListener(this);
	}

	@Override
	protected final void exitApp() {
		super.exitApp();
		this.finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	/**
	 * Every view id falls to the default case, so any click routed here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			default:
				finish();
				overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_positional_layout);
		// Runs after the layout is inflated, since onLoadData looks up the list view by id.
		this.onLoadData();
	}

	/**
	 * Example: tapping row 1 returns the name for id "4" and p_id "4" with RESULT_OK.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("positional_name", positions.get(position).name);
		intent.putExtra("p_id", positions.get(position).id);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

}
