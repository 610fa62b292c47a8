/*
 * Shows one forum user's account details as a read-only list of label and value rows. onCreate
 * registers the inherited bbsFinishReceiver for "bbs_close" and asks BBSLoginLogic for the user
 * named by the "uid" extra. The reply comes back through handler, keyed by msg.what. A 311 reply
 * fills a label-to-value map and hands it to ListAdpter. If the user is not the viewer, it also
 * shows a send-message button that opens SendMessageActivity.
 */
package com.telreza.basic.android.ui.bbs.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.logic.model.bbs.UserInfo;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.bbs.msg.SendMessageActivity;
import com.telreza.basic.android.util.Menutucker;

import java.util.HashMap;
import java.util.TreeMap;

public class UserInfoActivity extends AppActivity {
	/**
	 * msg.what carries the result code and msg.obj the payload of the user info request started in
	 * onCreate.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int resultCode = msg.what;
			Object result = msg.obj;

			switch (resultCode) {
			// failed requests are handed back to the logic layer
			case 300:
			case 303:
			case 304: {
				// Here this is the Handler itself, not the activity.
				BBSLoginLogic.getInstance().handlerUserInfoRequest(result,
						resultCode, this);
				break;
			}
			// user info loaded
			case 311: {
				UserInfo userInfo = (UserInfo) result;
				user = userInfo;

				// A TreeMap sorts rows by their localized label text, not by the order of the put
				// calls, so row order can change with the language; the adapter then shows that
				// order reversed.
				TreeMap<String, String> account = new TreeMap<String, String>();
				account.put((String) getResources().getText(
						R.string.strAccInputLabel), userInfo.userName + "");
				account.put((String) getResources().getText(
						R.string.username_id), userInfo.uid + "");
				// If the registration date fails to parse or format, the exception is swallowed
				// and that row is simply left out.
				try {
					String regdata = LogicFace.getInstance().getRegeditString2(
							LogicFace.getInstance().parseDate(userInfo.regdate));
					account.put((String) getResources().getText(
							R.string.rigester_time), regdata + "");
				} catch (Exception e) {
				}
				account.put((String) getResources().getText(
						R.string.report_blog_count), userInfo.posts + "");
				account.put((String) getResources().getText(
						R.string.report_theme_count), userInfo.threads + "");

				String self = userInfo.self;
				// "1".equals also handles a null self, so a missing flag counts as another user
				// and the button is shown.
				if (!"1".equals(self)) {
					sendMsg.setText(getResources().getText(
							R.string.user_info_online_send_to)
							+ " " + userInfo.userName);
					sendMsg.setVisibility(View.VISIBLE);
					sendLayout.setVisibility(View.VISIBLE);
					sendMsg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(UserInfoActivity.this,
									SendMessageActivity.class);
							// The listener reads the user field when clicked, which holds the user
							// from the latest 311 reply.
							intent.putExtra("uid", user.uid);
							intent.putExtra("username", user.userName);
							startActivity(intent);
						}
					});
				}
				byte[] data = UserInfoActivity.this.user.picData;
				// Each 311 reply builds a fresh adapter rather than updating the old one.
				listAdpter = new ListAdpter(account);
				listView.setAdapter(listAdpter);

				listAdpter.notifyDataSetChanged();
				break;
			}
			// access forbidden
			case 555: {
				Toast.makeText(UserInfoActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
			super.handleMessage(msg);
		}

	};
	private ListView listView;
	private ListAdpter listAdpter;
	/**
	 * Set from the 311 reply and read later by the send-message click listener.
	 */
	private UserInfo user;
	private TextView sendMsg;
	private RelativeLayout sendLayout;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bbs_close");
		// Unregistered again in onDestroy, which keeps registration paired with the activity's
		// lifetime.
		registerReceiver(bbsFinishReceiver, intentFilter);

		setContentView(R.layout.bbs_userinfo);

		listView = (ListView) findViewById(R.id.userinfo_list);
		String id = getIntent().getStringExtra("uid");
		// The request is sent before the send-message views are looked up below.
		BBSLoginLogic.getInstance().getUserInfoData(id, handler);
		// The list is display only, so rows take no focus or clicks.
		listView.setItemsCanFocus(false);
		listView.setFocusable(false);
		listView.setClickable(false);
		listView.setLongClickable(false);
		listView.setFocusableInTouchMode(false);
		
		sendMsg = (TextView) findViewById(R.id.userinfo_msg_text);
		sendLayout = (RelativeLayout) findViewById(R.id.userinfo_msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bbsFinishReceiver != null)
			unregisterReceiver(bbsFinishReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		Menutucker menutucker = new Menutucker();
		menutucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}

	/**
	 * Values and labels are two parallel arrays taken from the same map, so index i in each
	 * belongs to one entry.
	 */
	class ListAdpter extends BaseAdapter {
		private Object[] account;
		private Object[] lables;
		LayoutInflater mInflater;

		public ListAdpter(TreeMap<String, String> account) {
			this.account = account.values().toArray();
			this.lables = account.keySet().toArray();
			mInflater = LayoutInflater.from(UserInfoActivity.this);
		}

		/**
		 * A HashMap has no defined iteration order, and this method does not call
		 * notifyDataSetChanged, so the caller must.
		 */
		public void updateData(HashMap<String, String> account) {
			this.account = account.values().toArray();
			this.lables = account.keySet().toArray();
		}

		@Override
		public int getCount() {
			return account.length;
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are not exposed as items, so this always returns null.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			Holder holder = null;

			// New rows are inflated once and store their two TextViews in a Holder tag, and
			// recycled rows reuse that Holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bbs_userinfo_list,
						arg2, false);
				holder = new Holder();
				holder.lable = (TextView) convertView
						.findViewById(R.id.userinfo_list_Label);
				holder.account = (TextView) convertView
						.findViewById(R.id.userinfo_list_value);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (holder != null) {
				// entries are shown in reverse key order
				holder.lable.setText(lables[getCount() - 1 - position] + "");
				// With 5 entries, position 0 shows index 4 and position 4 shows index 0.
				holder.account.setText(account[getCount() - 1 - position] + "");
			}
			return convertView;
		}
	}

	/**
	 * Caches the label and value TextViews of one list row.
	 */
	class Holder {
		TextView account;
		TextView lable;

		void setId(int position) {

		}
	}

}
