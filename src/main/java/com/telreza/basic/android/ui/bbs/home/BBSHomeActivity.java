/*
 * Shows the forum home as an expandable list: each group is a parent forum, and its children are
 * that forum's sub-forums. BBSHomeForumLogic loads the data and reports to getDataHandler, which
 * flattens the ParentForum beans into the parallel groupData/childData lists that ExAdapter reads
 * by index. A floating header (linear, tv, lineView) mirrors the expanded group. The group click,
 * expand/collapse, header click, scroll and onResume code all share the_group_expand_position and
 * isExpanding, so at most one group is expanded at a time. Tapping a child opens
 * BBSTabListActivity, and a child's icon toggles attention through AttentionLogic.
 */
package com.telreza.basic.android.ui.bbs.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.beans.ParentForum;
import com.telreza.basic.android.beans.SubForum;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.bbs.AttentionLogic;
import com.telreza.basic.android.logic.bbs.home.BBSHomeForumLogic;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.bbs.list.BBSTabListActivity;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSHomeActivity extends AppActivity {

	ExpandableListView exList;
	RelativeLayout linear;
	TextView tv;
	/**
	 * Index of the expanded group, or -1 when none is expanded; the click, collapse, scroll and
	 * onResume code all rely on this sentinel.
	 */
	private int the_group_expand_position = -1;
	/**
	 * Child count of the expanded group; it is set on expand and reset to 0 on collapse and in
	 * onResume.
	 */
	private int position_child_count = 0;
	/**
	 * True from onGroupExpand until a collapse; it gates the floating-header tap and the
	 * header-name update while scrolling.
	 */
	private boolean isExpanding = false;

	ProgressBar load_bar;
	TextView loading_msg;

	private static final String ACTION_FINISH_BBSH = "finishBBShome";
	BroadcastReceiver finishBroadcaseReceiver;

	/**
	 * Set to true each time attentionForumHandler handles a 300, 303 or 304 reply.
	 */
	private boolean isAttention = false;

	// 根元素
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

	// 父元素的子元素
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

	/**
	 * Scratch references reused while case 311 builds the data; every group gets a new list and
	 * every child a new map, so entries already added to childData are not overwritten.
	 */
	List<Map<String, String>> child_item = null;
	Map<String, String> child_map = null;

	View lineView;

	/**
	 * Height of the group row last seen at the top of the list; it stays 0 until one has been
	 * measured, and scroll handling returns early while it is 0.
	 */
	private int indicatorGroupHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		// The "bbs_close" receiver is registered here and unregistered in onDestroy.
		this.registerReceiver(bbsFinishReceiver, filter);

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.group_main);

		titleLayout = (RelativeLayout) this.findViewById(R.id.bbs_home_title);
		titleLayout.setVisibility(View.GONE);

		// The reply is handled by getDataHandler, which fills groupData and childData and then
		// refreshes the adapter.
		BBSHomeForumLogic.getInstance().getBBSHomeForumListData(getDataHandler);
		adapter = new ExAdapter();
		exList = (ExpandableListView) findViewById(R.id.list);
		exList.setAdapter(adapter);
		// The default indicator is removed because getGroupView draws its own plus/minus icon.
		exList.setGroupIndicator(null);

		tv = (TextView) findViewById(R.id.qq_list_textview);
		lineView = findViewById(R.id.group_line);
		load_bar = (ProgressBar) findViewById(R.id.data_loading);
		loading_msg = (TextView) findViewById(R.id.msg_loading);
		linear = (RelativeLayout) findViewById(R.id.gone_linear);

		// 组显示与滑动到某一组时，出现浮动组元素
		exList.setOnGroupExpandListener(new OnGroupExpandListener() {
			// This runs for every expansion, including the expandGroup calls in the group click
			// listener, so the shared state and the header text always follow the group just
			// opened.
			public void onGroupExpand(int groupPosition) {
				the_group_expand_position = groupPosition;
				position_child_count = childData.get(groupPosition).size();
				linear.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				tv.setText(groupData.get(groupPosition).get("name").toString());

				isExpanding = true;
			}
		});

		exList.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			// Any collapse, whether from a tap, the header or onResume, resets the state to
			// "nothing expanded" and hides the header.
			public void onGroupCollapse(int groupPosition) {

				linear.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);

				the_group_expand_position = -1;
				position_child_count = 0;
				isExpanding = false;
			}
		});

		// 收回开
		linear.setOnClickListener(new OnClickListener() {

			// collapseGroup also fires onGroupCollapse, which resets the_group_expand_position to
			// -1.
			public void onClick(View v) {
				// 如果子元素展开，点击之收诟该组
				if (isExpanding) {
					linear.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);

					exList.collapseGroup(the_group_expand_position);
					isExpanding = false;
				}
			}
		});

		exList.setOnGroupClickListener(new OnGroupClickListener() {
			// Returning true stops the list's default toggle, so only the three branches below
			// decide. Example: group 2 is open and group 5 is tapped. collapseGroup(2) fires
			// onGroupCollapse, which sets -1 and false. expandGroup(5) then sets 5 and true.
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 如果没有子元素展开，点击哪个元素展开哪个
				if (the_group_expand_position == -1) {
					exList.expandGroup(groupPosition);
					// 很有用的一句，把指定组放到第一个显示
					exList.setSelectedGroup(groupPosition);
					// 记录正被展开的元素,然后在ListView滚动到position等于该值时，处理
					the_group_expand_position = groupPosition;

					linear.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.VISIBLE);

				} else if (the_group_expand_position == groupPosition) {
					// 否则，如果点击的是已经展开的元素，将其收缩
					linear.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
					exList.collapseGroup(groupPosition);
					the_group_expand_position = -1;
				} else {
					// 收缩原来的，展开现在的
					exList.collapseGroup(the_group_expand_position);
					exList.expandGroup(groupPosition);
					exList.setSelectedGroup(groupPosition);
					the_group_expand_position = groupPosition;
					// 设置浮动layout上边距为0
					MarginLayoutParams layoutParams = (MarginLayoutParams) linear
							.getLayoutParams();
					// The header may still carry a negative margin from pushing up the old group,
					// so it is reset to sit at the top.
					layoutParams.topMargin = 0;
				}
				// 返回true,自己处理OnGroupClick, false，执行默认处理
				return true;
			}

		});

		// 滚动监听，当滚动时才出现的条件是当前组展开，并且滚动到某一组特殊临界位置时，用当前展开组取代
		exList.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 隐藏按下的组
				int npos = view.pointToPosition(0, 0);
				if (npos != AdapterView.INVALID_POSITION) {
					long pos = exList.getExpandableListPosition(npos);
					int childPos = ExpandableListView.getPackedPositionChild(pos);
					int groupPos = ExpandableListView.getPackedPositionGroup(pos);
					// Only a group row gives the header height; when a child row is on top, the
					// last measured height is kept.
					if (childPos == AdapterView.INVALID_POSITION) {
						View groupView = exList.getChildAt(npos
								- exList.getFirstVisiblePosition());
						indicatorGroupHeight = groupView.getHeight();
					}
					if (indicatorGroupHeight == 0)
						return;
					if (isExpanding) {
						tv.setText(groupData.get(the_group_expand_position)
								.get("name").toString());
						// The header is visible only while the top row belongs to the expanded
						// group; once another group's row reaches the top, the header is hidden.
						if (the_group_expand_position != groupPos) {
							linear.setVisibility(View.GONE);
							lineView.setVisibility(View.GONE);
						} else {
							linear.setVisibility(View.VISIBLE);
							lineView.setVisibility(View.VISIBLE);
						}
					}
				}

				// 如果当前的组被展开了，调整浮动组的位置
				if (the_group_expand_position != -1) {

					// 该组的底端到ListView头部的垂直距离
					int showHeight = getShowHeight();
					// 调整设定组的位置，设置top边距来控制
					MarginLayoutParams layoutParams = (MarginLayoutParams) linear
							.getLayoutParams();
					layoutParams.topMargin = -(indicatorGroupHeight - showHeight);

				}

			}

		});

		exList.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Intent intent = new Intent();
				// The sub-forum's fid and name come from the child map built in case 311; "from"
				// is set to 1.
				intent.setClass(BBSHomeActivity.this, BBSTabListActivity.class);
				intent.putExtra("fid",
						childData.get(groupPosition).get(childPosition)
								.get("fid"));
				intent.putExtra("name",
						childData.get(groupPosition).get(childPosition)
								.get("name"));
				intent.putExtra("from", 1);
				startActivityForResult(intent, 1);

				return true;
			}
		});
	}

	/**
	 * Computes how much of the floating header can show. It probes the row at y =
	 * indicatorGroupHeight, just below the header's bottom edge. If that row belongs to a
	 * different group, that row's top is returned. Otherwise, or if no row is there, the full
	 * height is returned.
	 */
	private int getShowHeight() {
		int showHeight = indicatorGroupHeight;

		// 第一个可见的child位置
		int nEndPos = exList.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			long pos = exList.getExpandableListPosition(nEndPos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);

			// 如果第一个可见的child不属于当前组, 获取它的位置，这样它的ToTop 小于 indicatorGroupHeight
			// 超过了 当前组的 toTop（不显示了），显示的高度为 showHeight
			if (groupPos != the_group_expand_position) {
				View viewNext = exList
						.getChildAt(nEndPos - exList.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}
		}

		return showHeight;
	}

	// 数据请求处理
	private Handler getDataHandler = new Handler() {
		public void handleMessage(Message msg) {

			int msgArg1 = msg.what;
			Object obj = msg.obj;

			switch (msgArg1) {
			case 300:
				// For code 300, the response and this same handler are passed back to
				// BBSHomeForumLogic.
				BBSHomeForumLogic.getInstance()
						.handleResponse(obj, this);
				adapter.notifyDataSetChanged();
				break;
			case 311:

				Log.d("111", "get forums");
				load_bar.setVisibility(View.GONE);
				loading_msg.setVisibility(View.GONE);

				// Code 311 carries the forum list. The loops append to groupData and childData at
				// the same index, so group i's children are always childData.get(i). Nothing is
				// cleared here, which is why onResume clears both lists before requesting again.
				parentForumList = (List<ParentForum>) obj;

				int sum = parentForumList.size();

				for (int i = 0; i < sum; i++) {

					parentForumList.get(i).getSubForumList().size();

					Map<String, String> group_item = new HashMap<String, String>();
					// The first character of each parent name is dropped before display, so a name
					// must have at least one character.
					String forumname = parentForumList.get(i).getName()
							.substring(1);
					group_item.put("name", forumname);
					group_item.put("gid", parentForumList.get(i).getGid());
					groupData.add(group_item);

					child_list = parentForumList.get(i).getSubForumList();

					int child_sum = parentForumList.get(i).getSubForumList()
							.size();

					child_item = new ArrayList<Map<String, String>>();

					for (int j = 0; j < child_sum; j++) {

						child_map = new HashMap<String, String>();
						child_map.put("name", child_list.get(j).getName());
						child_map.put("fid", child_list.get(j).getFid());
						// is_faved is stored as a string, and getChildView and the icon click
						// compare it with "0".
						child_map.put("is_faved", child_list.get(j)
								.getIs_faved() + "");
						child_item.add(child_map);
					}

					childData.add(child_item);
				}
				adapter.notifyDataSetChanged();

				break;

			// Both failure codes hide the loading views before showing a toast.
			case 303:
				load_bar.setVisibility(View.GONE);
				loading_msg.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 304:
				load_bar.setVisibility(View.GONE);
				loading_msg.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "请求超时",
						Toast.LENGTH_SHORT).show();
				break;
			// Code 555 shows the forbidden text but leaves the loading views as they are.
			case 555:
				Toast.makeText(BBSHomeActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;

			case 315: // 权限信息
				Log.d("111", "error");
				// The permission text comes from getPermissionMsg applied to the message object.
				Toast.makeText(BBSHomeActivity.this,
						getPermissionMsg(obj.toString()), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	// 添加关注请求处理
	private Handler attentionForumHandler = new Handler() {
		public void handleMessage(Message msg) {

			int msgArg1 = msg.what;
			Object obj = msg.obj;

			switch (msgArg1) {
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerAddAttention(
						obj, msgArg1);
				isAttention = true;
				adapter.notifyDataSetChanged();
				break;

			case 555:
				Toast.makeText(BBSHomeActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Log.d("111", "error");
				Toast.makeText(BBSHomeActivity.this, obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Replies to cancel-attention requests, routed like attentionForumHandler but without setting
	 * isAttention or refreshing the adapter.
	 */
	private Handler canAttentionForumHandler = new Handler() {
		public void handleMessage(Message msg) {

			int msgArg1 = msg.what;
			Object obj = msg.obj;

			switch (msgArg1) {
			case 300:
			case 303:
			case 304:

				AttentionLogic.getInstance()
						.handlerCancelAttention(obj, msgArg1);

				break;

			case 555:
				Toast.makeText(BBSHomeActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Log.d("111", "error");
				Toast.makeText(BBSHomeActivity.this, obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {

		// Any group left open is collapsed when the screen comes back, and onGroupCollapse clears
		// the header state.
		if (isExpanding) {
			exList.collapseGroup(the_group_expand_position);
			position_child_count = 0;
			the_group_expand_position = -1;
		}

		// When HomeTab's flag is set, the list is emptied before reloading, because case 311 only
		// appends. Clearing the flag limits the reload to once per click.
		if (HomeTab.isClickEnterHomeBut) {

			groupData.clear();
			childData.clear();
			adapter.notifyDataSetChanged();
			BBSHomeForumLogic.getInstance().getBBSHomeForumListData(getDataHandler);
			HomeTab.isClickEnterHomeBut = false;

			load_bar.setVisibility(View.VISIBLE);
			loading_msg.setVisibility(View.VISIBLE);

		}

		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	// 退出activity，资源回收工作的实现
	@Override
	protected void onDestroy() {

		// Both receivers are released here when they are non-null.
		super.onDestroy();

		if (bbsFinishReceiver != null)
			unregisterReceiver(bbsFinishReceiver);

		if (finishBroadcaseReceiver != null)
			unregisterReceiver(finishBroadcaseReceiver);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		event.getRepeatCount();

		// For the back key when not logged in, a confirm dialog is shown and the key is consumed.
		// When logged in, false is returned without calling the superclass. Other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!FusionField.isLogin) {
				// Because the dialog is not cancelable, the user must pick one of the two buttons.
				new AlertDialog.Builder(BBSHomeActivity.this).setTitle(R.string.exit)
						.setCancelable(false)
						.setMessage(R.string.exit_message)
						.setPositiveButton(R.string.alert_dialog_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										Menutucker menutucker = new Menutucker();
										// The positive button exits the app through
										// Menutucker.exit_app.
										menutucker.exit_app();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();

				handled = true;
			}
		} else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	/**
	 * 列表项数据适配器
	 */
	class ExAdapter extends BaseExpandableListAdapter {
		// 收藏用到的图片
		private ImageView collect_img;
		private TextView title;

		/**
		 * 返回每个组里的子列表元素个数
		 */

		public int getChildrenCount(int groupPosition) {

			return childData.get(groupPosition).size();

		}

		/**
		 * getChild
		 * 获取指定组中的指定子元素数据,类似List<String
		 * >.get(position_group).get(position_child)
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition).get("name")
					.toString();
		}

		/**
		 * Child and group ids are simply their positions.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * 初始化各个行，重写这个方法设计要显示的内容（包括视图的美化）：Diaplay the items by TextView
		 */
		public View getChildView(final int groupPosition, final int childPosition,
				boolean arg2, View convertView, ViewGroup arg4) {

			// Recycled rows are reused, and a new row is inflated only when none is supplied.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.member_childitem, null);
			}

			title = (TextView) convertView.findViewById(R.id.child_text);
			collect_img = (ImageView) convertView
					.findViewById(R.id.imgview_child_collect);

			title.setText(childData.get(groupPosition).get(childPosition)
					.get("name").toString());

			// Any value other than "0" shows the collected icon.
			is_faved = childData.get(groupPosition).get(childPosition)
					.get("is_faved");

			/**
			 * 游客状态下，不显示，否则设置相应显示，并设置监听
			 */
			if (is_faved.equals("0")) {
				collect_img.setBackgroundResource(R.drawable.cancel_collect_icon);
			} else {

				collect_img.setBackgroundResource(R.drawable.collect_icon);
			}
			// The icon is hidden when not logged in, so it can only be tapped while logged in.
			if (!FusionField.isLogin) { // 不登录状态
				collect_img.setVisibility(View.GONE);
			} else {
				collect_img.setVisibility(View.VISIBLE);
			}

			// A new listener is attached on every bind and captures this row's positions. A tap
			// flips is_faved in the map at once and sends the add or cancel request. The reply
			// goes to the matching handler. notifyDataSetChanged then rebinds the rows, so icons
			// are redrawn from the updated maps.
			collect_img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (childData.get(groupPosition).get(childPosition)
							.get("is_faved").equals("0")) {
						collect_img
								.setBackgroundResource(R.drawable.collect_icon);

						AttentionLogic.getInstance().sendAddForumAttentionRequest(
										childData.get(groupPosition).get(
												childPosition).get("fid"),
										attentionForumHandler);

						childData.get(groupPosition).get(childPosition)
								.put("is_faved", "1");

					} else {
						collect_img
								.setBackgroundResource(R.drawable.cancel_collect_icon);

						AttentionLogic.getInstance().cancelForumAttention(
										childData.get(groupPosition).get(
												childPosition).get("fid"),
										canAttentionForumHandler);

						childData.get(groupPosition).get(childPosition)
								.put("is_faved", "0");
					}

					adapter.notifyDataSetChanged();
				}

			});

			return convertView;
		}

		/* **********Below method are similar to Group's*************** */
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).get("name").toString();

		}

		public int getGroupCount() {
			return groupData.size();
		}

		/**
		 * Do something when group is be expanded and set the image resource Set
		 * the rotation image int groupView Init the group Item's image id for
		 * group
		 * 
		 * 
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup arg3) {

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.member_listview, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.content_001);

			// getGroup returns the group's "name" entry, which case 311 built with its first
			// character removed.
			title.setText((getGroup(groupPosition)).toString());

			// 先将group指示器隐藏，可以用任意的图片进行拼接
			ImageView image = (ImageView) convertView.findViewById(R.id.tubiao);
			// The plus or minus icon follows isExpanded and stands in for the indicator removed in
			// onCreate.
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.minus_sign_icon);
			} else {
				image.setBackgroundResource(R.drawable.plus_sign_icon);

			}

			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
	}

	ExAdapter adapter;

	private List<ParentForum> parentForumList = null;

	private List<SubForum> child_list = null;

	private String is_faved;

}
