/*
 * Lists the categories for one sortType of drugs, read through a cursor from the database helper
 * chosen by type. Tapping a category opens MedicateIndexListActivity with that category's id and
 * name, plus type and sortType. The cursor lives only as long as the view: it is opened in
 * onCreateView and closed in onDestroyView.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yongyao.adapter.MedicineCategoryAdapter;
import com.telreza.basic.android.apps.yongyao.db.ComponentDbHelper;
import com.telreza.basic.android.apps.yongyao.db.DrugDbHelper;
import com.telreza.basic.android.base.BaseFragment;
import com.telreza.basic.android.util.ActivityUtils;

/**
 * 药品的一种分类方式（sortType）下的分类列表，type 1 西药、2 中成药；点一个分类列出其中的药品
 */
public class MedicateSortFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private int type;
	private int sortType;
	private MedicineCategoryAdapter adapter;

	/**
	 * type and sortType travel in the arguments bundle, so they can be read back whenever the view
	 * is created.
	 */
	public static MedicateSortFragment newInstance(int type, int sortType) {
		MedicateSortFragment fragment = new MedicateSortFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("sortType", sortType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		sortType = getArguments().getInt("sortType");
		// type 2 selects ComponentDbHelper; any other value uses DrugDbHelper.
		DrugDbHelper helper = type == 2 ? ComponentDbHelper.getInstance() : DrugDbHelper.getInstance();
		// The adapter owns the cursor returned by querySorts, and a new cursor is opened each time
		// the view is created.
		adapter = new MedicineCategoryAdapter(getActivity(), helper.querySorts(sortType));
		ListView listView = (ListView) inflater.inflate(R.layout.activity_guide_sort_layout, container, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cursor is closed when the view is destroyed, because the next onCreateView opens a
		// fresh one.
		adapter.getCursor().close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = adapter.getCursor();
		// The shared adapter cursor is moved to the tapped row; column 0 is passed as the list id
		// and column 1 as the title.
		cursor.moveToPosition(position);
		Intent intent = new Intent(getActivity(), MedicateIndexListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("sortType", sortType);
		intent.putExtra("medicine_list_id", cursor.getString(0));
		intent.putExtra("title", cursor.getString(1));
		startActivity(intent);
		ActivityUtils.playEnterAnimation(getActivity());
	}
}
