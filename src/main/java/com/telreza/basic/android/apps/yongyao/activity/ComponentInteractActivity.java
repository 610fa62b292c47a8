package com.telreza.basic.android.apps.yongyao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;

public class ComponentInteractActivity extends BaseZlzsLoadingActivity {

	com.telreza.basic.android.apps.yongyao.adapter.ComponentInteractAdapter adapter;
	ExpandableListView expandableList;
	String componentName;

	@Override
	public final void onInitView() {
		super.onInitView();
		// The component name comes from the intent extra "component" and may be null if the caller
		// did not set it.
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

		// The list view must be found before the task starts, since the task fills expandableList.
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
		// onLoadData is called here after the content is inflated, because findViewById needs the
		// layout in place.
		onLoadData();
	}

}
