/*
 * Turns a list of PostInfo objects into list rows showing the subject, a time label and a reply
 * count. The list is the caller's own instance, so updateData only re-points the reference, and
 * destroy destroys and clears the posts in that shared list. getView reuses row views through a
 * ViewHolder kept in each view's tag. It picks a relative time label for posts less than about 72
 * hours old and a formatted date for anything older. A private handler passes attention responses
 * to AttentionLogic and shows error text as a toast.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.AttentionLogic;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BBSInfoAdapter extends BaseAdapter {

	private Context contextDemo = null;
	/**
	 * This is the caller's list, not a copy, so the activity's changes appear here without calling
	 * updateData.
	 */
	private List<Object> items = null;
	private LayoutInflater mInflater;
	ViewHolder holder;
	private MyImageGetter imageGetter;
	
	public BBSInfoAdapter(Context context, List<Object> data,MyImageGetter imageGetter) {
		contextDemo = context;
		items = data;
		this.imageGetter = imageGetter;
		mInflater = LayoutInflater.from(contextDemo);

	}

	public void updateData(List<Object> data) {
		items = data;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Item ids are simply positions.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		// Each row is inflated only once, and its TextViews are cached in a ViewHolder tag so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.art_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.newsTitle);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			holder.left = (TextView) convertView
					.findViewById(R.id.views_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < items.size()) {
			PostInfo temp = (PostInfo)items.get(position);
			if (holder != null) {
				// dateline is in seconds, and parseInt throws here if it is not numeric. The
				// formatted date is replaced by a relative label when the post is recent: 5 hours
				// gives "5小时前", 30 hours gives "昨天", 60 hours gives "前天", and 100 hours keeps the
				// formatted date.
				String formatTime = getTime(temp.dateline);
			    long currentTime = System.currentTimeMillis();
				long datelineTime = Integer.parseInt(temp.dateline)*1000L;
				int hours = (int) ((currentTime - datelineTime) / (1000 * 60 * 60));
				if (hours <= 24){
					formatTime = hours + "小时前";
				}else if(hours <= 48){
					formatTime = "昨天";
				}else if(hours <= 72 ){
					formatTime = "前天";
				}
				
				// When image is "1", the picture marker is added to the subject before
				// StringTools.Decode runs.
				if(temp.image != null && temp.image.equals("1")){
					holder.name.setText(StringTools.Decode(temp.subject+"(图)"));
				}else {
					holder.name.setText(StringTools.Decode(temp.subject));
				}
				holder.time.setText(formatTime);
				String views_temp = temp.replies;
				int views = 0;
				// The count comes from the replies field. A non-numeric value leaves 0, and values
				// above 9999 are capped, so "12345" shows as 9999.
				try {
					views = Integer.parseInt(views_temp);
					if (views > 9999) {
						views = 9999;
					}
				} catch (Exception e) {
				}
				 
				holder.left.setText("  "+String.valueOf(views));
				
				holder.name.setGravity(Gravity.CENTER_VERTICAL);
				
			}
		}
		return convertView;
	}

	/**
	 * Parses the value with LogicFace.parseDate and formats it as "yyyy-MM-dd HH:mm". On any
	 * exception the input string is returned unchanged.
	 */
	public String getTime(String time) { 
		Date date;
		try {
			date = LogicFace.getInstance().parseDate(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			time = sdf.format(date);
		} catch (Exception e) { 
		}
		return time;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView left;
		ImageView newsImg;
	}

	/**
	 * Codes 300, 303 and 304 go to AttentionLogic.handlerAddAttention. Code 101 shows the
	 * payload's text as a toast.
	 */
	private Handler attentionHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerAddAttention(object, what);
				break;
			case 101:
			{
    			Log.d("111", "error");
    			Toast.makeText(contextDemo, object.toString(), Toast.LENGTH_SHORT).show();
			}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	//销毁类中的内存
	public void destroy() {
		// Every element is cast to PostInfo and destroyed, then the list is cleared. Since the
		// list is shared, this also empties the activity's items.
		if (items != null) {
			Iterator<Object> it = items.iterator();
			 while (it.hasNext()) {
				PostInfo temp = (PostInfo)it.next();
				temp.destroy();
			}
			 items.clear();
		}
		
	}
	
}
