/*
 * Reads a department list from a bundled text asset, parses it, and builds a two-level tree:
 * entries whose parent id is "0" become groups, and each entry whose parent id equals a group's id
 * becomes a child of that group. onCreate builds this tree into deptGroups before calling
 * onLoadData, which hands it to an expandable list, then scrolls to and expands the group index
 * the caller passed as "position". Tapping a child returns its name, both ids and the group index,
 * then closes the screen with a slide-out animation.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.DiseaseClassAdapter;
import com.telreza.basic.android.apps.account.bean.DiseaseClass;
import com.telreza.basic.android.apps.account.bean.DoctorDept;
import com.telreza.basic.android.apps.account.parser.ActiveDataParser;
import com.telreza.basic.android.view.DiseaseClassListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SelectOfficeActivity extends BaseZlzsLoadingActivity implements ExpandableListView.OnChildClickListener {

	private int						initialPosition;

	private ArrayList<DoctorDept>	doctorDepts;

	/**
	 * Filled in onCreate and read by the adapter and onChildClick; it starts empty, so if reading
	 * or parsing fails the list simply shows no groups.
	 */
	private List<DiseaseClass>		deptGroups	= new ArrayList<DiseaseClass>();

	/**
	 * Concatenates every line with no separator between them, using the platform default charset;
	 * on any read failure it logs and returns what was read so far, possibly an empty string.
	 */
	private String readDeptsText() {
		StringBuffer buffer = new StringBuffer();
		InputStream stream = null;
		BufferedReader reader = null;

		try {
			stream = getAssets().open("doctor_depts.txt");
			reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return buffer.toString();
	}

	@Override
	public final void onInitView() {
		// 获取点击的位置
		initialPosition = getIntent().getIntExtra("position", 0);
	}

	@Override
	public final void onInitData() {

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);

		leftButton.setBackgroundResource(R.drawable.selector_title_back);

		titleText.setText("科室");
	}

	@Override
	public final void onLoadData() {

		DiseaseClassListView exListView = (DiseaseClassListView) this.findViewById(R.id.activity_select_city_layout_lv);

		exListView.bindHeader((ViewGroup) this.findViewById(R.id.activity_select_city_layout_rl_top),
				R.id.activity_select_city_layout_tv_top);
		exListView.setGroupIndicator(null);

		exListView.setOnChildClickListener(this);
		DiseaseClassAdapter exAdapter = new DiseaseClassAdapter(this, deptGroups);
		exListView.setDiseaseAdapter(exAdapter, deptGroups);
		// The same index both scrolls and expands, so a caller that passes back the returned
		// "position" reopens the group picked last time.
		exListView.setSelection(initialPosition);
		exListView.expandGroup(initialPosition);
	}

	@Override
	protected final void exitApp() {
		super.exitApp();
		this.finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		try {
			// Guards both indexes; if either is out of range no result is set here, but the screen
			// still closes below.
			if (groupPosition < deptGroups.size() && childPosition < deptGroups.get(groupPosition).children.size()) {
				// Example: groupPosition 2 and childPosition 0 give the first child of the third
				// group, and its own id plus the group's id go back to the caller.
				String dept_name = deptGroups.get(groupPosition).children.get(childPosition).name;
				String group_id = deptGroups.get(groupPosition).id;
				String child_id = deptGroups.get(groupPosition).children.get(childPosition).id;
				Intent intent = new Intent();
				intent.putExtra("dept_name", dept_name);
				intent.putExtra("group_id", group_id);
				intent.putExtra("child_id", child_id);
				intent.putExtra("position", groupPosition);// 标注点位
				setResult(Activity.RESULT_OK, intent);
			}
		} catch (Exception e) {
			// Any exception while reading the tree turns the result into a cancellation with an
			// empty intent.
			setResult(Activity.RESULT_CANCELED, new Intent());
		}
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
		return false;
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
		inflateContent(R.layout.activity_select_city_layout);

		String content = readDeptsText();
		try {
			ActiveDataParser.getInstance();
			doctorDepts = ActiveDataParser.parseDoctorDepts(content);
			// 顶级科室的父编号为 "0"
			for (DoctorDept doctorDept : doctorDepts) {
				if (doctorDept.getParentId().equals("0")) {
					DiseaseClass group = new DiseaseClass();
					group.id = doctorDept.getId();
					group.name = doctorDept.getName();
					deptGroups.add(group);
				}
			}
			// Second pass scans the whole list once per group; an entry whose parent is neither
			// "0" nor a group's id is dropped. Example: {id "3", parent "0"} and {id "31", parent
			// "3"} yield group 3 with child 31.
			for (DiseaseClass group : deptGroups) {
				List<DiseaseClass> children = new ArrayList<DiseaseClass>();
				for (DoctorDept doctorDept : doctorDepts) {
					if (group.id.equals(doctorDept.getParentId())) {
						DiseaseClass child = new DiseaseClass();
						child.id = doctorDept.getId();
						child.name = doctorDept.getName();
						children.add(child);
					}
				}
				group.children = children;
			}
			List<DiseaseClass> groups = deptGroups;
		} catch (JSONException e) {
			// On a parse error deptGroups keeps whatever was built before the exception.
			e.printStackTrace();
		}

		// Called only after the tree is built, so the adapter receives the full group list.
		this.onLoadData();
	}
}
