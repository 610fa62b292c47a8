/*
 * Forum statistics screen. onCreate asks BBSLoginLogic for the stats with updateHandler as the
 * callback. The handler passes status messages back into BBSLoginLogic.handlerForumStats and, on
 * message 311, builds the list from the JSONObject it carries. ListAdpter turns a label-to-value
 * map into display rows. A receiver for the "bbs_close" broadcast action is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.telreza.basic.android.ui.bbs;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.ui.base.AppActivity;
import org.json.JSONObject;
import com.telreza.basic.android.util.Menutucker;

import java.util.HashMap;

public class StatisticsActivity  extends AppActivity{

	private ListView statisticsList;
	private ListAdpter onlineAdpter;
	private ListAdpter statisticsAdpter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bbs_statistics);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, filter);
		titleLayout = (RelativeLayout)findViewById(R.id.statistics_title);
		statisticsList =  (ListView)findViewById(R.id.statistics_list);
		// The request is sent once per creation, and its results arrive asynchronously through
		// updateHandler.
		BBSLoginLogic.getInstance().getForumStats(updateHandler);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bbsFinishReceiver != null){
			unregisterReceiver(bbsFinishReceiver);
		}
	}
	@Override
	public void setUI(){
		super.setUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menutucker menutucker=new Menutucker();
		menutucker.createOptionsMenu(menu,this.getMenuInflater());
		return true;
	}
	
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		
		loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		
		titleView.setText(R.string.menu_bbs_statistics);
	}
	

	class ListAdpter extends BaseAdapter{

		LayoutInflater mInflater = LayoutInflater
				.from(StatisticsActivity.this);
		private Object[] account;
		private Object[] lables;
		
		/**
		 * Both arrays are read from the same unmodified HashMap, so they share its table order and
		 * index i pairs a label with its value. That order is not the order in which entries were
		 * put.
		 */
		public ListAdpter(HashMap<String ,String> data){
			account = data.values().toArray();
		    lables = data.keySet().toArray();
		}
		
		@Override
		public int getCount() {
			// The row count equals the number of map entries, for example 3 for the statistics
			// map.
			return account.length;
		}

		@Override
		public Object getItem(int index) {
			// Rows expose no item object; only getView reads the arrays.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Each inflated row keeps its two TextViews in a Holder tag, so a recycled row skips
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bbs_statistics_list, null);
				holder = new Holder();
				holder.lable = (TextView) convertView.findViewById(R.id.listLabel);
				holder.account = (TextView) convertView.findViewById(R.id.listaccount);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				// Rows are filled from the end of the arrays, so position 0 shows the last entry.
				// With 3 entries, position 0 reads index 2 and position 2 reads index 0.
				holder.lable.setText(""+((String)lables[getCount()-1 - position]));
				holder.account.setText(""+((String)account[getCount()-1 - position]));
			}
			return convertView;
		}
	}
	
	
	class Holder{

		TextView lable;
		TextView account;
		
		void setId(int position){
			
		}
		
	}
	
	private Handler updateHandler = new Handler(){
		public void handleMessage(Message msg) {
			int whatAction = msg.what;
			Object object = msg.obj;
			switch (whatAction) {
			// Messages 300, 303, 304 and 555 are handed back to BBSLoginLogic together with their
			// code. Message 311 is the one handled here, and it carries a JSONObject in msg.obj.
			case 300:
			case 303:
			case 304:
			case 555:
				BBSLoginLogic.getInstance().handlerForumStats(object, whatAction);
				break;
			case 311:
				JSONObject data = (JSONObject)object;
				HashMap<String,String> onlineStr = new HashMap<String,String>();
				HashMap<String,String> statisStr = new HashMap<String,String>();
				// Labels come from string resources and values from the reply keys u, m, t and p;
				// optString yields an empty string for a missing key.
				onlineStr.put((String)getResources().getText(R.string.sta_01), data.optString("u"));
				statisStr.put((String)getResources().getText(R.string.sta_03), data.optString("m"));
				statisStr.put((String)getResources().getText(R.string.sta_05), data.optString("t"));
				statisStr.put((String)getResources().getText(R.string.sta_06), data.optString("p"));
				onlineAdpter = new ListAdpter(onlineStr);
				statisticsAdpter = new ListAdpter(statisStr);
				// Only the statistics map is shown. Clicks and focus are turned off so the rows
				// act as plain display.
				statisticsList.setAdapter(statisticsAdpter);
				statisticsList.setItemsCanFocus(false);
				statisticsList.setFocusable(false);
				statisticsList.setClickable(false);
				statisticsList.setLongClickable(false);
				statisticsList.setFocusableInTouchMode(false);
				break;
			default:
				break;
			}
			
		};
		
		
	};

	

}
