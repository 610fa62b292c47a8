/*
 * Shows a list of notices fetched through SystemMessageLogic, with a loading footer and an
 * empty-state layout. Each resume clears the current list, shows the footer and sends a request
 * tied to systemMessageDataHandler. A 300 reply is handed back to the logic with that handler, and
 * a 311 reply carries the list that becomes smsList, which the adapter reads directly. The other
 * handled codes show a toast and the empty-state layout. Each row shows the message and a
 * formatted date, and rows flagged by is_url get a tappable suffix that opens BBSContentActivity
 * for that entry's pmid.
 */
package com.telreza.basic.android.ui.bbs.msg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.msg.SystemMessageLogic;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;

import java.util.HashMap;
import java.util.List;

public class SystemMessageActivity extends MyListActivity
{
	ListView listView;
	ListViewAdapter listViewAdapter;
	/**
	 * Stays null until the first 311 reply; the adapter's getCount needs it non-null, which holds
	 * because the adapter is only attached in that same case.
	 */
	List<HashMap> smsList = null;
	int prePos;
	public Boolean visible = false;
	TextView tv_noda;
	LinearLayout ll_nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);
		listView = (ListView)findViewById(R.id.listview_inbox);
		// The loading row is added before any adapter is set; onResume checks the footer count so
		// the row is not added twice.
		listView.addFooterView(loadingLayout);
		listView.setVisibility(View.VISIBLE);
		listViewAdapter = new ListViewAdapter(this);
		ll_nodata = (LinearLayout)findViewById(R.id.ll_nodata);
		tv_noda = (TextView)findViewById(R.id.tv_nodata);
		tv_noda.setText("您还没有主题通知!");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Empties the list in place, so the adapter keeps the same object until the next 311 reply
		// replaces it.
		if(smsList!=null){
			smsList.clear();
		}
		if(ll_nodata!=null)
		{
		ll_nodata.setVisibility(View.GONE);
		}
		System.out.println("=============SystemMesage--onResume=======>>");
		// The footer is added on resume when it is not already shown and removed only when a
		// response arrives, so each request shows the loading row until it finishes.
		if(listView.getFooterViewsCount() == 0)
		{
			listView.addFooterView(loadingLayout);
		}
		SystemMessageLogic.getInstance().sendSystemMessageRequest(systemMessageDataHandler);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		Menutucker menutucker = new Menutucker();
		menutucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}

	class ListViewAdapter extends BaseAdapter
	{
		private android.content.Context contextDemo;
		private android.view.LayoutInflater inflater;

		public ListViewAdapter(android.content.Context context)
		{
			contextDemo = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return smsList.size();
		}

		public Object getItem(int position)
		{
			return smsList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, android.view.View convertView, android.view.ViewGroup parent)
		{
			ViewHolder holder = null;
			if(convertView == null)
			{
				// Rows are inflated once and reused through the ViewHolder in the tag, so the
				// lookups run only for new views.
				convertView = inflater.inflate(R.layout.theme_message_item, null);
				holder = new ViewHolder();
				holder.tv_theme_time = (TextView)convertView.findViewById(R.id.tv_theme_time);
				holder.tv_theme_message = (TextView)convertView.findViewById(R.id.tv_theme_message);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			if(smsList != null)
			{
				String msgInfo = smsList.get(position).get("message")
						.toString();
				String dateInfo = smsList.get(position).get("dateline").toString();
				String dateString = LogicFace.getInstance().getDateString(LogicFace.getInstance().parseDate(dateInfo));
				// Each map must hold message, dateline, pmid and is_url, with pmid and is_url as
				// numeric strings; otherwise parseInt throws and the row fails to render.
				final int pmid = Integer.parseInt((String)smsList.get(position).get("pmid"));
				int is_url = Integer.parseInt((String)smsList.get(position).get("is_url"));
				if(msgInfo != null)
				{
					// The appended suffix is a space plus four characters, so the span below
					// covers only those four. For example, an eight-character date gives length 13
					// and a span of 9 to 13, leaving the space unlinked.
					SpannableString spanstring = new SpannableString(dateString + (is_url == 1 ? " 点击查看" : ""));
					if(is_url == 1)
					{
						// the trailing link text opens the referenced thread
						spanstring.setSpan(new Clickable(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								Intent i = new Intent();
								// The target class is resolved against the application context of
								// LogicFace.currentActivity, but the intent is started from this
								// activity.
								i.setClass(LogicFace.currentActivity.getApplicationContext(), BBSContentActivity.class);
								Log.i("TID", pmid + "");
								// The pmid is sent as a string extra named tid, with attention set
								// to "1".
								i.putExtra("tid", pmid + "");
								i.putExtra("attention", "1");
								startActivity(i);
							}
						}), spanstring.length() - 4, spanstring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.tv_theme_message.setText(msgInfo);
					holder.tv_theme_time.setText(spanstring);
					// Without LinkMovementMethod the TextView would not pass taps to the
					// ClickableSpan.
					holder.tv_theme_time.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}

			return convertView;
		}
	}

	/**
	 * Bridges a plain click listener into a span, so the adapter can supply the click action
	 * inline.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener
	{
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l)
		{
			mListener = l;
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Paints the link text in rgb 26, 142, 202 with no underline, which replaces the
			// default link styling.
			ds.setColor(Color.rgb(0x1a, 0x8e, 0xca));
			ds.setUnderlineText(false);
		}

		public void onClick(View v)
		{
			mListener.onClick(v);
		}
	}

	@Override
	protected void doIButtonAction()
	{
		super.doIButtonAction();
		// IButtonDialogUtil.isShowing is a static flag, so this toggle reads and writes state
		// shared with every other screen using that utility.
		if(!IButtonDialogUtil.isShowing)
		{
			IButtonDialogUtil.createDialog(iDialogListView, SystemMessageActivity.this, 1);
			IButtonDialogUtil.isShowing = true;
		}
		else
		{
			iDialogListView.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing = false;
		}
	}

	@Override
	protected void initTitleButton()
	{
		super.initTitleButton();
		// Assumes iDialogListView sits in a RelativeLayout; any other parent makes this cast
		// throw.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iDialogListView.getLayoutParams();
		lp.setMargins(0, 0, 10, 0);
		iDialogListView.setLayoutParams(lp);
		loginButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		titleView.setText(R.string.msg_box);
	}

	private static class ViewHolder
	{
		TextView tv_theme_time;
		TextView tv_theme_message;
	}

	/**
	 * Built during activity construction on the main thread, so its messages run on the UI thread
	 * and may touch views.
	 */
	private Handler systemMessageDataHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int MsgID = msg.what;
			Object MsgContent = msg.obj;
			switch (MsgID)
			{
				case 300:
					// Passes the raw reply and this same handler to the logic; the 311 case then
					// expects msg.obj to be a List of HashMap.
					SystemMessageLogic.getInstance().handleSystemMessageResponse(MsgContent, systemMessageDataHandler);
					break;
				case 304:
					Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_LONG).show();
					listView.removeFooterView(loadingLayout);
					ll_nodata.setVisibility(View.VISIBLE);
					break;
				case 555:
					Toast.makeText(getApplicationContext(), "服务器错误错误", Toast.LENGTH_LONG).show();
					ll_nodata.setVisibility(View.VISIBLE);
					listView.removeFooterView(loadingLayout);
					break;
				case 311:
					smsList = (List<HashMap>)MsgContent;
					prePos = smsList.size();
					Log.i("size--------------------->>", smsList.size() + "");
					// Setting the adapter again on every reply redraws the whole list from the new
					// smsList.
					listView.setAdapter(listViewAdapter);
					listView.removeFooterView(loadingLayout);
					// An empty reply keeps the list hidden behind the no-data layout, and any rows
					// show it is hidden.
					if(smsList.size() == 0)
					{
						ll_nodata.setVisibility(View.VISIBLE);
					}
					else
					{
						ll_nodata.setVisibility(View.GONE);
					}
					break;
				case 303:
					Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
					ll_nodata.setVisibility(View.VISIBLE);
					break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler systemMessageReadHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int MsgID = msg.what;
			Object MsgContent = msg.obj;
			switch (MsgID)
			{
				case 300:
					// Same pattern as the data handler: a 300 reply goes back to the logic
					// together with this handler.
					SystemMessageLogic.getInstance().handleSystemMessageReadResponse(MsgContent, systemMessageReadHandler);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
