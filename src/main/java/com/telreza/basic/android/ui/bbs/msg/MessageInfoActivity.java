/*
 * Shows one private-message conversation as chat bubbles. onCreate reads uid, tid, msgfrom and
 * type from the Intent, builds layout params from the screen width, registers
 * getMessageDataHandler with MessageLogic, asks for data and shows a progress dialog. The handler
 * gets the result codes, appends the returned MessageItems to the static items list and refreshes
 * the adapter. getView then turns each item into a row, with a relative time and left or right
 * placement chosen by comparing the sender with msgfrom. type and msgfrom also decide the title
 * text and whether the action button, which opens SendMessageActivity for msgfrom, is shown.
 */
package com.telreza.basic.android.ui.bbs.msg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.msg.MessageLogic;
import com.telreza.basic.android.logic.model.msg.MessageBoxBean;
import com.telreza.basic.android.logic.model.msg.MessageItem;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.ProgressDialogUtil;
import com.telreza.basic.android.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageInfoActivity extends AppActivity {

	/**
	 * params is 70% of the screen width and is used for long messages; params3 wraps content for
	 * short ones; params2 places the time label. getView only reads these as templates.
	 */
	private LinearLayout.LayoutParams params, params2, params3;
	private DisplayMetrics dm;
	private ListView listView;
	private int width;
	/**
	 * Static, so it is shared by every instance of this screen. onCreate clears it,
	 * getMessageDataHandler appends to it, and the adapter reads it.
	 */
	public static List<Object> items = new ArrayList<Object>();
	private MessageListAdapter messageListAdapter;
	private String uid, tid, msgfrom;
	/**
	 * 0 loads the conversation by uid; any other value loads it by tid. getView only positions
	 * rows for 0 and 1.
	 */
	private int type = 1;
	private MyImageGetter imageGetter;
	ProgressDialogUtil pdu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		this.uid = getIntent().getStringExtra("uid");
		this.tid = getIntent().getStringExtra("tid");
		this.msgfrom = getIntent().getStringExtra("msgfrom");
		this.type = getIntent().getIntExtra("type", 1);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// With a 1080-pixel-wide screen, long bubbles are 756 pixels wide.
		params = new LinearLayout.LayoutParams(width * 7 / 10,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		titleLayout = findViewById(R.id.message_info_title);
		listView = (ListView) findViewById(R.id.message_listView);
		messageListAdapter = new MessageListAdapter(this);
		listView.setAdapter(messageListAdapter);

		imageGetter = new MyImageGetter(this);
		pdu = new ProgressDialogUtil(this, R.string.info, R.string.data_request,
				false, true);
		// Without this clear, rows left in the static list by an earlier visit would show before
		// and beside the new data.
		items.clear();
		// The two branches differ only in the id they request, uid or tid. The handler is
		// registered before the request so that it is in place for the reply.
		if (type == 0) {
			System.out.println("MessageInfo onresume  11");
			MessageLogic.getInstance().registerInboxHandler(
					getMessageDataHandler);
			MessageLogic.getInstance().getMessageData(uid);
			pdu.showProgress();
		} else {
			System.out.println("MessageInfo onresume  22");
			MessageLogic.getInstance().registerInboxHandler(
					getMessageDataHandler);
			MessageLogic.getInstance().getMessageData(tid);
			pdu.showProgress();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("MessageInfo onresume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}

	class MessageListAdapter extends BaseAdapter {

		private Context context;

		public MessageListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The cast holds because the handler only ever adds the mesList contents of a
			// MessageBoxBean.
			MessageItem temp = (MessageItem) items.get(position);
			String formatTime = "";
			long diff = 0l;
			final long day = 1000 * 60 * 60 * 24;
			final long hour = 1000 * 60 * 60;
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_list_item, null);
			TextView content = (TextView) convertView
					.findViewById(R.id.message_list_content);
			TextView time = (TextView) convertView
					.findViewById(R.id.message_time);

			// dateline is turned into a date string and then parsed back with the pattern below.
			// If that parse fails, diff stays 0 and the row shows "0小时前".
			formatTime = LogicFace.getInstance().getDateString(
					LogicFace.getInstance().parseDate(temp.dateline));
			long currentTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				diff = currentTime - sdf.parse(formatTime).getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Times less than a day old become whole hours. A diff of 12,600,000 ms (3.5 h) shows
			// "3小时前". Older times keep the formatted date.
			if (diff / day < 1) {
				formatTime = (int) (diff / hour) + "小时前";
			}
			time.setTextColor(getResources().getColor(R.color.bbs_item_text));
			// Both "/img" and then "img" are removed. After that, face codes and HTML are
			// converted, and any images are loaded through imageGetter.
			String text = temp.message.replace("/img", "");

			text = text.replace("img", "");
			Spanned sp = Html.fromHtml(Util.parserString(Util.getFaceImgStr(text)), imageGetter, null);
			content.append(sp);

			// The width is measured with a fresh Paint at its default text size, not the
			// TextView's. Under 150 it is treated as short: the bubble wraps its content and hugs
			// the screen edge.
			Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			// Each row works on its own copies of the layout params, so setting gravity and
			// margins here does not change the params that other rows hold.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) MessageInfoActivity.this.params);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) MessageInfoActivity.this.params2);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) MessageInfoActivity.this.params3);
			System.out.println("MessageType++++++++++++Type++" + type);

			if (type == 0) {
				System.out.println("messagefrom++++" + msgfrom
						+ "+++++++++temp.msgfrom+++++++++" + temp.msgfrom);
				// In the uid view (type 0), a message from msgfrom goes on the right with the
				// sender's name. Everything else goes on the left and is labelled "我". Unlike the
				// type 1 branch, this check does not trim whitespace. A null msgfrom puts every
				// message on the left.
				if (msgfrom != null && msgfrom.equals(temp.msgfrom)) {
					content.setBackgroundResource(R.drawable.messageb_bg);
					if (mTextPaint.measureText(sp, 0, sp.length()) < 150) {
						params3.gravity = Gravity.RIGHT;
						params3.setMargins(0, 0, width * 5 / 100, 0);
						content.setLayoutParams(params3);
					} else {
						// Example with width 1080: a 270 left margin plus the 756-wide bubble ends
						// at 1026, which leaves the same 54 (5%) gap on the right that short
						// right-aligned bubbles get.
						params.setMargins(width * 25 / 100, 0, 0, 0);
						content.setLayoutParams(params);
					}
					// 时间显示在右边
					params2.gravity = Gravity.RIGHT;
					params2.setMargins(0, 0, width * 5 / 100, width * 5 / 100);
					time.setLayoutParams(params2);
					time
							.setText(new StringBuilder(String.valueOf(temp.msgfrom)).append(",")
									.append(formatTime).toString());

				} else {
					content.setBackgroundResource(R.drawable.messagel_bg);
					if (mTextPaint.measureText(sp, 0, sp.length()) < 150) {
						params3.gravity = Gravity.LEFT;
						params3.setMargins(width * 5 / 100, 0, 0, 0);
						content.setLayoutParams(params3);
					} else {
						params.setMargins(width * 5 / 100, 0, 0, 0);
						content.setLayoutParams(params);
					}
					// 时间显示在左边
					params2.gravity = Gravity.LEFT;
					params2.setMargins(width * 1 / 10, 0, 0, width * 5 / 100);
					time.setLayoutParams(params2);
					time.setText(new StringBuilder("我,").append(formatTime)
							.toString());

				}
			} else if (type == 1) {
				// Type 1 reverses the type 0 layout. Here a message from msgfrom goes on the left
				// labelled "我", and everything else goes on the right with the sender's name.
				if (msgfrom != null && msgfrom.trim().equals(temp.msgfrom.trim())) {
					content.setBackgroundResource(R.drawable.messagel_bg);
					if (mTextPaint.measureText(sp, 0, sp.length()) < 150) {
						params3.gravity = Gravity.LEFT;
						params3.setMargins(width * 5 / 100, 0, 0, 0);
						content.setLayoutParams(params3);
					} else {
						params.setMargins(width * 5 / 100, 0, 0, 0);
						content.setLayoutParams(params);
					}
					// 时间显示在左边
					params2.gravity = Gravity.LEFT;
					params2.setMargins(width * 1 / 10, 0, 0, width * 5 / 100);
					time.setLayoutParams(params2);
					time.setText(new StringBuilder("我,").append(formatTime)
							.toString());
				} else {
					content.setBackgroundResource(R.drawable.messageb_bg);
					if (mTextPaint.measureText(sp, 0, sp.length()) < 150) {
						params3.gravity = Gravity.RIGHT;
						params3.setMargins(0, 0, width * 5 / 100, 0);
						content.setLayoutParams(params3);
					} else {
						params.setMargins(width * 25 / 100, 0, 0, 0);
						content.setLayoutParams(params);
					}
					// 时间显示在右边
					params2.gravity = Gravity.RIGHT;
					params2.setMargins(0, 0, width * 5 / 100, width * 5 / 100);
					time.setLayoutParams(params2);
					time.setText(new StringBuilder(String.valueOf(temp.msgfrom)).append(",")
							.append(formatTime).toString());
				}
			}

			return convertView;
		}
	}

	/**
	 * The reply action button is shown only when type is 0 and the Intent carried a msgfrom. In
	 * every other case the title reads "发出的短消息".
	 */
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		if (type == 0) {
			if (getIntent().getStringExtra("msgfrom") != null) {
				actionButton.setVisibility(View.VISIBLE);
				titleView.setText("与" + msgfrom + "的短消息");
			} else {
				actionButton.setVisibility(View.GONE);
				titleView.setText("发出的短消息");
			}
		} else {
			actionButton.setVisibility(View.GONE);
			titleView.setText("发出的短消息");
		}

		iButton.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);
	}

	@Override
	protected void doActionButtonAction() {
		// The SendMessageActivity is started from LogicFace.currentActivity, with the conversation
		// partner passed as "username".
		super.doActionButtonAction();
		Intent i = new Intent(LogicFace.currentActivity,
				SendMessageActivity.class);
		i.putExtra("username", msgfrom);
		startActivity(i);
		this.onPause();
	}

	/**
	 * Runs on the thread whose Looper it was created on. It reacts to the status codes sent while
	 * the request is in progress. Codes not listed here only reach super.handleMessage.
	 */
	private Handler getMessageDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 301:
				pdu.closeProgress();
				messageListAdapter.notifyDataSetChanged();
				break;
			// The raw response goes back to MessageLogic along with type and this handler, so the
			// outcome can come back as one of the other codes.
			case 300:
				MessageLogic.getInstance().handleInMessageResponse(object, what,
						type, this);
				break;
			// A non-empty mesList is added to the end of items. An empty one shows the no-data
			// toast. This is the only case that fills the list.
			case 100:
				pdu.closeProgress();
				MessageBoxBean messagebox = (MessageBoxBean) object;
				if (messagebox.equals("")) {
				} else {
					if (!messagebox.mesList.isEmpty()) {
						items.addAll(messagebox.mesList);
						System.out
								.println("messageInfo------------>"
										+ items.size());
						messageListAdapter.notifyDataSetChanged();
					} else {
						LogicFace.getInstance().showToast(R.string.no_data);
					}
				}
				break;
			case 555:// 没有权限查看
				pdu.closeProgress();
				Toast.makeText(MessageInfoActivity.this,
						getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			// Only the progress dialog is closed. No message is shown.
			case 101:
				pdu.closeProgress();
				break;
			case 303:
			case 304:
				pdu.closeProgress();
				LogicFace.getInstance().showToast(R.string.no_data);
				break;
			}
			super.handleMessage(msg);
		}
	};

}
