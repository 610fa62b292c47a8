/*
 * Shows a paged list of messages, either the inbox or the outbox, chosen by the "type" extra (0 is
 * the inbox, any other value loads the outbox). Each onResume clears the shared items list and
 * resets currentPage to 0. It then registers getInboxDataHandler with MessageLogic and requests
 * the first page. The handler appends each returned MessageBoxBean page to items, refreshes
 * ListViewAdapter, and switches between the loading footer and the no-data view. Scrolling near
 * the end adds a paging footer, and tapping it requests the next page through the same handler,
 * while tapping a message row opens a detail activity carrying that item's fields.
 */
package com.telreza.basic.android.ui.bbs.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.logic.bbs.msg.MessageLogic;
import com.telreza.basic.android.logic.model.msg.MessageBoxBean;
import com.telreza.basic.android.logic.model.msg.MessageItem;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InboxActivity extends MyListActivity implements
		AbsListView.OnScrollListener {

	private int type = 0;
	private MyImageGetter imageGetter;

	/**
	 * Static, so every instance shares one adapter and one message list; onCreate replaces the
	 * adapter and onResume empties the list, so the instance created and resumed last owns both.
	 */
	private static ListViewAdapter adapter = null;
	private static List<Object> items = new ArrayList<Object>();

	/**
	 * Copied from the inherited busy flag once in onCreate and not updated again anywhere in this
	 * class.
	 */
	public static boolean isGetting;

	LinearLayout ll_nodata;
	TextView tv_noda;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inbox);

		isGetting = isGettingPageData;

		// 0 selects the inbox; onResume, itemClick, getView and initTitleButton all branch on this
		// value.
		type = getIntent().getIntExtra("type", 0);

		// 获取填装数据的ImageGetter
		imageGetter = new MyImageGetter(InboxActivity.this);

		listView = (ListView) findViewById(R.id.listview_inbox);

		// Drops any footer already on the list so that onResume can add the loading footer without
		// stacking a second one.
		if (listView.getFooterViewsCount() != 0) {

			listView.removeAllViews();
			listView.removeFooterView(loadingLayout);
		}

		registerForContextMenu(listView);
		adapter = new ListViewAdapter(this);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(itemClick);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		tv_noda = (TextView) findViewById(R.id.tv_nodata);

		tv_noda.setText("您还没有消息通知!");

	}

	protected void onResume() {
		super.onResume();

		// Every resume reloads from scratch, starting again from the first page.
		items.clear();
		currentPage = 0;
		// The loading footer is added before setAdapter because on older Android releases a
		// ListView only accepts footers added before its adapter is set; the handler removes it
		// once a page arrives.
		listView.addFooterView(loadingLayout);
		System.out.println("InBoxActivity onresume");
		listView.setAdapter(adapter);

		if (ll_nodata != null) {
			ll_nodata.setVisibility(View.GONE);
		}
		// Both branches register the same handler, so inbox and outbox replies are handled
		// identically; only the request differs.
		if (type == 0) {
			MessageLogic.getInstance().registerInboxHandler(getInboxDataHandler);
			MessageLogic.getInstance().getInboxData(currentPage);
		} else {
			MessageLogic.getInstance().registerInboxHandler(getInboxDataHandler);
			MessageLogic.getInstance().getOutbox(currentPage);
		}
	}

	protected void onStart() {
		super.onStart();
		actionButton = (Button) findViewById(R.id.title_action);
		actionButton.setBackgroundResource(R.drawable.item_3);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(weiboListener);
	}

	/**
	 * Reacts to MessageLogic replies by msg.what: 100 carries a MessageBoxBean page, and 300
	 * passes the raw reply back to MessageLogic.handleInboxResponse along with this handler. 101
	 * shows the network error on the loading footer, 301 refreshes the list, 303 and 304 drop the
	 * footer with a network-error toast, and 555 shows the forbidden text. Every path then reaches
	 * super.handleMessage.
	 */
	private Handler getInboxDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			int bizId = msg.what;
			Object obj = msg.obj;
			switch (bizId) {
			case 100:
				// Only the first page reads total, which onScrollStateChanged compares with
				// currentPage times the page size to decide whether more pages exist.
				if (currentPage == 0) {
					MessageBoxBean messagebox = (MessageBoxBean) obj;

					if (messagebox.total != null && !messagebox.total.equals("") && messagebox.total!=null) {
						// Total message count, as the paging and the footer expect. Throws if the
						// string is not a number.
						totalView = Integer.parseInt(messagebox.total);
					}
					// An empty first page removes the loading footer and shows the no-data view in
					// place of rows.
					if (!messagebox.mesList.isEmpty()) {
						items.addAll(messagebox.mesList);
						listView.removeFooterView(loadingLayout);
						adapter.notifyDataSetChanged();
						ll_nodata.setVisibility(View.GONE);
					} else {
						listView.removeFooterView(loadingLayout);
						ll_nodata.setVisibility(View.VISIBLE);
					}
				} else {
					MessageBoxBean messagebox = (MessageBoxBean) obj;
					if (!messagebox.mesList.isEmpty()) {
						items.addAll(messagebox.mesList);
						listView.removeFooterView(loadingLayout);
						adapter.notifyDataSetChanged();
						ll_nodata.setVisibility(View.GONE);
					} else {
						ll_nodata.setVisibility(View.VISIBLE);
					}
				}
				// Clearing the busy flag lets the next footer tap in itemClick request another
				// page.
				isGettingPageData = false;
				break;
			case 300:
				MessageLogic.getInstance().handleInboxResponse(obj, bizId,
						type, this);
				break;
			// Leaves the loading footer in place but swaps its text for the network error.
			case 101:
				isGettingPageData = false;
				loading.setText(R.string.net_error);
				break;
			case 301:
				ll_nodata.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 303:
			case 304:
				listView.removeFooterView(loadingLayout);
				Toast.makeText(InboxActivity.this, "网络链接错误", Toast.LENGTH_SHORT).show();
				isGettingPageData = false;
				break;
			case 555:
				Toast.makeText(
						InboxActivity.this,
						InboxActivity.this.getResources().getText(
								R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Positions at or past items.size() are footers; any lower position is a message row.
			if (pos < items.size()) {
				MessageItem temp = (MessageItem) items.get(pos);
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("subject", temp.subject);
				// The inbox opens MessageInfoActivity with the sender's name, while the outbox
				// opens SendboxActivity and passes the logged-in username from BBSLoginLogic as
				// msgfrom.
				if (type == 0) {
					intent.setClass(InboxActivity.this, MessageInfoActivity.class);
					intent.putExtra("msgfrom", temp.msgfrom);
					Log.e("********type********", type+"");
				}
				else if (type == 1) {
					intent.setClass(InboxActivity.this, SendboxActivity.class);
					intent.putExtra("msgfrom", BBSLoginLogic.username);
					Log.e("********type********", type+"");
				}
				intent.putExtra("uid", temp.msgfromid);
				intent.putExtra("tid", temp.msgtoid);
				intent.putExtra("time", temp.dateline);
				intent.putExtra("message", temp.message);
				InboxActivity.this.startActivity(intent);
			} else {
				// Acts only when no page request is pending and the paging footer is showing. Both
				// flags are set first, so a second tap before the reply arrives does nothing. The
				// paging footer is then swapped for the loading footer, and currentPage advances,
				// for example from 0 to 1, before that page is requested.
				if (!isGettingPageData && pageFootShow) {
					isGettingPageData = true;
					pageFootShow = false;
					listView.removeFooterView(pageLayout);
					listView.addFooterView(loadingLayout);
					currentPage++;

					if (type == 0) {
						MessageLogic.getInstance().getInboxData(currentPage);
					} else {
						MessageLogic.getInstance().getOutbox(currentPage);
					}
				}
			}
		}
	};

	/**
	 * ListView 适配器
	 * 
	 */
	class ListViewAdapter extends BaseAdapter {
		private InboxActivity contextDemo;

		public ListViewAdapter(InboxActivity contextDemo) {
			this.contextDemo = contextDemo;

		}

		/**
		 * Counts message rows only; the footers the ListView shows are not part of this count.
		 */
		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return items.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Inflates a new row for every message position instead of reusing convertView, so
		 * appended subject text and the gray colour never carry over from another row; positions
		 * outside items return convertView unchanged.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			View v = convertView;
			if (pos < items.size()) {
				v = LayoutInflater.from(contextDemo).inflate(
						R.layout.inbox_list_item, parent, false);

				LinearLayout itemLayout = (LinearLayout) v
						.findViewById(R.id.linearLayout_inbox_list_item);

				ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();

				if (lp != null) {
					lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
					itemLayout.setLayoutParams(lp);
				}

				MessageItem temp = (MessageItem) items.get(pos);

				TextView sender = (TextView) v
						.findViewById(R.id.textView_sender);
				if (type == 0) {
					sender.setText(temp.msgfrom);
				} else {
					sender.setText("");
				}

				TextView dateline = (TextView) v
						.findViewById(R.id.textView_date);
				// The raw dateline is parsed and reformatted by LogicFace, and the formatted text
				// is then parsed again with the pattern below to get milliseconds; if that parse
				// fails, diff stays 0 and the one-day test shows 0小时前.
				java.util.Date dateStr = LogicFace.getInstance().parseDate(
						temp.dateline);
				String formatTime = LogicFace.getInstance().getDateString(
						dateStr);

				long diff = 0;
				long day = 1000 * 60 * 60 * 24;

				long hour = 1000 * 60 * 60;

				// 当前时间
				long currentTime = System.currentTimeMillis();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {

					diff = currentTime
							- sdf.parse(formatTime).getTime();

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// 一天以内的消息显示为几小时前
				if ((diff / day) < 1) {

					// Example: a message sent 5 h 30 min ago gives diff 19,800,000 ms. Dividing by
					// 86,400,000 gives 0, so the one-day test passes, and 19,800,000 / 3,600,000
					// truncates to 5, shown as 5小时前. A message two days old keeps the formatted
					// date.
					formatTime = (int) (diff / (hour)) + "小时前";

				}

				dateline.setText(formatTime);
				dateline.setTextColor(contextDemo.getResources().getColor(R.color.bbs_item_text));
				TextView subject = (TextView) v
						.findViewById(R.id.textView_mail_subject);


				// The subject has "/img" and then "img" removed before the face-image and parser
				// utilities run, and Html.fromHtml loads any embedded images through imageGetter.
				Spanned subtext = Html.fromHtml(
						Util.parserString(Util.getFaceImgStr(temp.subject.replace("/img","").replace("img",""))), imageGetter, null);
				Log.d("******subject**********", temp.subject);

				// An isnew value of "0" marks a read message and shows its subject in gray; any
				// other value keeps the layout colour.
				if ("0".equals(temp.isnew)) {

					subject.setTextColor(contextDemo.getResources().getColor(R.color.text_gray));

				}
				subject.append(subtext);
			}
			return v;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is one past the last visible position; for example, first 5 with 8 visible
		// gives 13.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int page_pernum = FusionField.LISTPAGE_PERNUM;
		// The paging footer is offered only when the user is within two rows of the end of the
		// current window and more messages exist. For example, with post_pernum 0, a page size of
		// 10, currentPage 1 and totalView 25, lastItem must reach 8, and 1 × 10 < 25 holds. The
		// footer-count check stops it being added while the loading or paging footer is attached.
		if (this.lastItem >= super.post_pernum
				+ FusionField.LISTPAGE_PERNUM - 2
				&& super.currentPage * page_pernum < super.totalView) {
			if (listView.getFooterViewsCount() <= 0) {
				TextView text1 = (TextView) pageLayout
						.findViewById(R.id.page_foot_01);
				TextView text2 = (TextView) pageLayout
						.findViewById(R.id.page_foot_02);
				// 第一段文本
				String str1 = getResources().getString(R.string.page_foot_1);
				// Both footer strings use xxx as the placeholder for the thread title; the second
				// also fills @@@ with the last shown count and ### with the total.
				str1 = str1.replaceAll("xxx", getResources().getString(
						R.string.user_threads_title));

				// 第二段文本
				String str2 = getResources().getString(R.string.page_foot_2);
				str2 = str2.replaceAll("xxx", getResources().getString(
						R.string.user_threads_title));
				// Caps the shown end at the total: post_pernum 20, page size 10 and totalView 25
				// give 25 rather than 30.
				int end = super.post_pernum + FusionField.LISTPAGE_PERNUM;
				if (end > super.totalView)
					end = super.totalView;
				str2 = str2.replace("@@@", "" + end);
				str2 = str2.replace("###", "" + super.totalView);

				text1.setText(str1);
				text2.setText(str2);

				listView.addFooterView(pageLayout);
				// Marks the footer as tappable so itemClick will load the next page.
				pageFootShow = true;

			}
		}
	}
	private View.OnClickListener weiboListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent i = new Intent();
			i.setClass(InboxActivity.this, SendMessageActivity.class);
			i.putExtra("from", "inbox");
			startActivity(i);
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}
	/**
	 * Opens the compose screen without the "from" extra that weiboListener sets.
	 */
	protected void doActionButtonAction() {
		super.doActionButtonAction();
		startActivity(new Intent(InboxActivity.this, SendMessageActivity.class));
	}

	@Override
	protected void doIButtonAction() {
	super.doIButtonAction();

	// Toggles the dialog: it is created when the shared IButtonDialogUtil flag says none is
	// showing; otherwise iDialogListView is hidden and the flag cleared.
	if(IButtonDialogUtil.isShowing==false){
		IButtonDialogUtil.createDialog(InboxActivity.this.iDialogListView, this,
				1);
	}else{
		iDialogListView.setVisibility(View.GONE);
		IButtonDialogUtil.isShowing=false;
	}
	}

	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		loginButton.setVisibility(View.GONE);
		// The outbox also hides the compose button; both boxes hide the login button and use the
		// message-box title.
		if (type==1) {
			actionButton.setVisibility(View.GONE);
		} 
		titleView.setText(R.string.msg_box);
	}
}
