/*
 * A screen that lists, for each ingredient named in the "component" extra, the interactions found
 * for it, in an ExpandableListView with one group per ingredient. onCreate inflates the layout,
 * then calls onLoadData to find the list and start LoadComponentsTask. The task runs the queries
 * in the background and builds the adapter; onPostExecute sets it and expands every group.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yongyao.adapter.ComponentInteractAdapter;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;
import com.telreza.basic.android.apps.yongyao.db.DrugDbHelper;

import java.util.ArrayList;
import java.util.List;

public class ComponentInteractActivity extends BaseZlzsLoadingActivity {

	com.telreza.basic.android.apps.yongyao.adapter.ComponentInteractAdapter adapter;
	ExpandableListView expandableList;
	String componentName;

	@Override
	public final void onInitView() {
		super.onInitView();
		// May be null. In that case the task builds an adapter with no groups.
		componentName = getIntent().getStringExtra("component");
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText(R.string.yongyao_component_interact);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		expandableList = (ExpandableListView) findViewById(R.id.activity_component_interact_layout_elv);

		new LoadComponentsTask(ComponentInteractActivity.this).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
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
		inflateContent(R.layout.activity_component_interact_layout);
		// Must run after inflateContent so that findViewById can find the list before the task
		// sets its adapter.
		onLoadData();
	}

	/**
	 * 在后台查出药品各成分（名称以逗号、顿号、分号或空白分隔）的相互作用，有相互作用的成分各列为一组并展开
	 */
	static class LoadComponentsTask extends AsyncTask<Void, Void, ComponentInteractAdapter> {
		private final ComponentInteractActivity activity;

		LoadComponentsTask(ComponentInteractActivity activity) {
			this.activity = activity;
		}

		@Override
		protected ComponentInteractAdapter doInBackground(Void... params) {
			List<String> components = new ArrayList<String>();
			List<List<FavoriteItem>> interactions = new ArrayList<List<FavoriteItem>>();
			if (activity.componentName != null) {
				// For example, "A，B; C" splits into A, B and C, because each run of separators
				// counts as one split.
				for (String component : activity.componentName.split("[,，、;；\\s]+")) {
					List<FavoriteItem> items = DrugDbHelper.getInstance().queryInteractions(component);
					// Ingredients with no interactions are left out, so components and
					// interactions stay index-aligned: group i's children are interactions.get(i).
					if (!items.isEmpty()) {
						components.add(component);
						interactions.add(items);
					}
				}
			}
			return new ComponentInteractAdapter(activity, components, interactions);
		}

		@Override
		protected void onPostExecute(ComponentInteractAdapter result) {
			activity.adapter = result;
			activity.expandableList.setAdapter(result);
			for (int i = 0; i < result.getGroupCount(); i++) {
				activity.expandableList.expandGroup(i);
			}
		}
	}
}
