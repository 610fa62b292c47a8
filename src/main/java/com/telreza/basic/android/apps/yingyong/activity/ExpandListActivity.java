/*
 * Shows a two-level category tree read from a local database. Tapping a leaf opens the screen that
 * matches the database type, and the search box opens a search screen. onLoadData starts an
 * ExpandLoader thread that runs loadGroups, which queries and sorts the categories, splits them
 * into groups and per-group child lists, and signals ExpandListHandler to install a
 * CategoryAdapter over those lists. The database helper opened by the loader stays open for the
 * table checks in openItem and is closed in onDestroy. Both sides lock on the activity and check
 * the destroyed flag, so the loader does not open the database after the screen is gone.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.ExpandItem;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yingyong.util.ExpandItemComparator;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.view.QQCollapsableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分类列表界面
 */
@SuppressLint("HandlerLeak")
public class ExpandListActivity extends BaseZlzsLoadingActivity implements OnChildClickListener, OnGroupClickListener{
	QQCollapsableListView listView;
	// 数据库连接句柄
	AppDatabase dbHelper = null;
	/**
	 * Set under the activity's lock in onDestroy; loadGroups reads it under the same lock before
	 * opening the database.
	 */
	boolean destroyed = false;
	List<ExpandItem> groups = null;
	/**
	 * children.get(i) holds the children of groups.get(i); both lists are filled by loadGroups and
	 * read by the adapter and the click handlers.
	 */
	List<List<ExpandItem>> children = null;
	private String hint = "";
	private String dbName = "";
	String dbPath = "";
	/**
	 * Selects the target screen in openItem; it is -1 when the launching Intent had no dbType.
	 */
	private int dbType = -1;
	
	final Handler handler = new ExpandListHandler(this);
	
	/**
	 * Chooses the target activity by dbType and checks that the tables it needs exist in the open
	 * database, showing an error instead of starting when they do not. Types 1 and 3 go to
	 * ListIndexActivity, 2 to ContentDetailActivity, 4 and 12 to ClinicalContentActivity, and 11
	 * to ChinaDiagnosisActivity.
	 */
	private void openItem(int aid, int fid, String title) {
		boolean opened = true;
		Intent intent = null;
		switch (dbType) {
		case 1:
		case 3:
			intent = new Intent(ExpandListActivity.this, ListIndexActivity.class);
			intent.putExtra("hint", hint);
			opened = dbHelper.hasTable("acontent");
			break;
		case 2:
			intent = new Intent(ExpandListActivity.this, ContentDetailActivity.class);
			intent.putExtra("aid", String.valueOf(aid));
			// Type 2 needs both acontent and amaps; if either is missing, nothing is opened.
			if (!(dbHelper.hasTable("acontent") && dbHelper.hasTable("amaps"))) opened = false;
			break;
		case 4:
		case 12:
			intent = new Intent(ExpandListActivity.this, ClinicalContentActivity.class);
			opened = dbHelper.hasTable("acontent");
			break;
		case 11:
			intent = new Intent(ExpandListActivity.this, ChinaDiagnosisActivity.class);
			// Type 11 sends fid under the aid key, whereas type 2 sends the item's own aid.
			intent.putExtra("aid", String.valueOf(fid));
			opened = dbHelper.hasTable("acontent");
			break;
		}
		// The shared extras are added only after the type-specific table check has passed.
		if (opened) {
			intent.putExtra("dbType", dbType);
			intent.putExtra("dbName", dbName);
			intent.putExtra("dbPath", dbPath);
			intent.putExtra("fid", fid);
			intent.putExtra("title", title);
			startActivity(intent);
			ActivityUtils.applyTransition(ExpandListActivity.this);
		} else {
			showToast(R.string.yingyong_db_open_error);
		}
	}

	// 读取分类并按父节点分组,完成后通知界面刷新
	static void loadGroups(ExpandListActivity activity) {
		List<ExpandItem> list;
		// Pairs with the lock in onDestroy: either the screen is already destroyed and nothing is
		// opened, or the helper is assigned before onDestroy can close it.
		synchronized (activity) {
			if (activity.destroyed) {
				return;
			}
			activity.dbHelper = new AppDatabase(activity.dbPath);
			list = activity.dbHelper.queryCategories();
		}
		// The two loops below only walk forward, so the sort must place every top-level item
		// (parentId 0) first and then each group's children as one run, in group order.
		Collections.sort(list, new ExpandItemComparator());
		int size = list.size();
		int start;
		// Leading items with parentId 0 become groups; start ends at the first item with a
		// non-zero parent.
		for (start = 0; start < size; start++) {
			ExpandItem item = list.get(start);
			if (item.parentId != 0) {
				break;
			}
			activity.groups.add(item);
		}
		int groupCount = activity.groups.size();
		for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
			List<ExpandItem> childList = new ArrayList<ExpandItem>();
			ExpandItem group = activity.groups.get(groupIndex);
			// Takes a contiguous run from start until an item's parentId differs from this group's
			// fid, and a group with no such run gets an empty list. Example: sorted parentIds
			// [0,0,5,5,7] with group fids 5 and 7 give the first group two children and the second
			// one.
			for (int childIndex = start; childIndex < size; childIndex++) {
				ExpandItem child = list.get(childIndex);
				if (child.parentId != group.fid) {
					break;
				}
				childList.add(child);
			}
			activity.children.add(childList);
			// Advancing start by the run length makes the next group's scan begin where this one
			// stopped.
			start += childList.size();
		}
		// Sent even when there are no categories, in which case the adapter is set over empty
		// lists.
		activity.handler.sendEmptyMessage(0);
	}
	
	private void openSearch() {
		Intent intent = new Intent(ExpandListActivity.this, ListIndexActivity.class);
		intent.putExtra("hint", hint);
		intent.putExtra("dbName", dbName);
		intent.putExtra("dbType", dbType);
		intent.putExtra("dbPath", dbPath);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public final void onInitView() {
		hint = getIntent().getStringExtra("hint");
		dbName = getIntent().getStringExtra("dbName");
		dbType = getIntent().getIntExtra("dbType", -1);
		dbPath = getIntent().getStringExtra("dbPath");
		groups = new ArrayList<ExpandItem>();
		children = new ArrayList<List<ExpandItem>>();
	}

	@Override
	public final void onInitData() {
		titleText.setText(getIntent().getStringExtra("title"));
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onLoadData() {
		listView = (QQCollapsableListView) findViewById(R.id.activity_yingyong_expand_list_lv);
		ViewGroup view = (ViewGroup) findViewById(R.id.activity_yingyong_expand_list_rl_top);
		listView.setHeaderView(view, R.id.activity_yingyong_expand_list_tv);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		
		findViewById(R.id.view_search_btn_search).setOnClickListener(this);
		findViewById(R.id.view_search_etv_keywords).setOnClickListener(this);
		// The keyword box cannot take focus, so a tap acts like a button that opens the search
		// screen instead of accepting text.
		findViewById(R.id.view_search_etv_keywords).setFocusable(false);
		((EditText)findViewById(R.id.view_search_etv_keywords)).setHint(hint);
		new Thread(new ExpandLoader(this)).start();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		openItem(children.get(groupPosition).get(childPosition).aid, 
				children.get(groupPosition).get(childPosition).fid, 
				children.get(groupPosition).get(childPosition).title);
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			super.exitApp();
			break;
		case R.id.view_search_btn_search:
			openSearch();
			break;
		case R.id.view_search_etv_keywords:
			openSearch();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_expand_list_layout);
		showLoading();
		onLoadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			// Once this is set, a loader that has not yet taken the lock returns without opening a
			// new helper.
			destroyed = true;
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		boolean clicked = false;
		// A group with no children is opened directly, and returning true consumes the click so it
		// does not expand; groups with children return false and expand normally.
		if (children.get(groupPosition).size() == 0) {
			clicked = true;
			openItem(groups.get(groupPosition).aid, 
					groups.get(groupPosition).fid,
					groups.get(groupPosition).title);
		}
		return clicked;
	}

	/** 分类读完后显示列表 */
	static final class ExpandListHandler extends Handler {
		private final ExpandListActivity activity;

		ExpandListHandler(ExpandListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			activity.hideLoading();
			// The adapter is created only here, after loadGroups has filled groups and children.
			activity.listView.setAdapter(new CategoryAdapter(activity));
		}
	}

	/** 在后台线程读取分类 */
	static final class ExpandLoader implements Runnable {
		private final ExpandListActivity activity;

		ExpandLoader(ExpandListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			loadGroups(activity);
		}
	}

	/** 一级分类及其子分类 */
	static final class CategoryAdapter extends android.widget.BaseExpandableListAdapter {
		private final ExpandListActivity activity;

		CategoryAdapter(ExpandListActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getGroupCount() {
			return activity.groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return activity.children.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return activity.groups.get(groupPosition).title;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return activity.children.get(groupPosition).get(childPosition).title;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which is why hasStableIds reports false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		private View row(int layout, View convertView, ViewGroup parent, Object title) {
			// Reuses convertView when one is given; both row layouts must have a TextView as their
			// root because the row is cast to one.
			android.widget.TextView view = (android.widget.TextView) (convertView != null ? convertView
					: android.view.LayoutInflater.from(activity).inflate(layout, parent, false));
			view.setText(String.valueOf(title));
			return view;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return row(R.layout.adapter_yingyong_content_group, convertView, parent, getGroup(groupPosition));
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return row(R.layout.adapter_yingyong_expand_child, convertView, parent, getChild(groupPosition, childPosition));
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
