/*
 * Adapter that renders a list of post maps into art_list_item rows. Each row shows the "subject",
 * a relative or absolute time from "dateline" and the "replies" count. It keeps a reference to the
 * caller's list, so updateData swaps that reference and destroy empties whatever list is current;
 * neither call refreshes the list view itself. Rows are recycled through a ViewHolder stored in
 * each view's tag. A handler field forwards codes 300, 303 and 304 to AttentionLogic and shows
 * code 101's object as a toast.
 */
package com.telreza.basic.android.ui.bbs;

import android.content.Context;
import android.graphics.Color;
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
import com.telreza.basic.android.logic.home.ArticleLogic;
import com.telreza.basic.android.logic.model.home.ArticleItem;
import com.telreza.basic.android.ui.base.MyImageGetter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BBSListAdapter extends BaseAdapter {
	
	private Context contextDemo;
	 /**
	  * Owned by the caller: the constructor and updateData store the given list itself, not a
	  * copy.
	  */
	 public List<Map<String, String>> items = new ArrayList<Map<String, String>>(); 
	 LayoutInflater mInflater;
	 private MyImageGetter imageGetter;
	 public BBSListAdapter(Context context, List<Map<String, String>> data, MyImageGetter imageGetter) {
		 this.contextDemo = context;
		 this.items = data;
		 this.imageGetter = imageGetter;
		 mInflater = LayoutInflater.from(context);
		 }
	 public void updateData(List<Map<String, String>> data)
	 {
		 this.items = data;
	 }
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// A new row is inflated only when there is no view to reuse. Its child views are looked up
		// once and kept in the tag, so later calls for a recycled row skip findViewById.
		if(v==null)
		{
				v = mInflater.inflate(R.layout.art_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)v.findViewById(R.id.newsTitle);
				holder.time = (TextView)v.findViewById(R.id.time);
				holder.left = (TextView)v.findViewById(R.id.views_count);	
				v.setTag(holder);
		}
		else
			holder = (ViewHolder)v.getTag();
		
		if(position >= items.size()){
			String articleId = ((ArticleItem)getItem(position)).id;
			boolean isRead = ArticleLogic.readlist.containsKey(articleId);
			if(isRead){
				holder.name.setTextColor(R.color.bbs_item_text);
			}
			else{
				holder.name.setTextColor(Color.BLACK);
			}
		}else{
		if(holder!=null){
            String stringTime = "2011-04-25 13:00";
            // The default time string is used when "dateline" is missing or empty. Otherwise the
            // LogicFace parse-and-format result must follow the yyyy-MM-dd HH:mm pattern parsed
            // below.
            if(items.get(position).get("dateline")!=null&&!items.get(position).get("dateline").equals("")){
                stringTime = LogicFace.getInstance().getDateString(LogicFace.getInstance().parseDate(items.get(position).get("dateline").toString()));
            }
            long t = System.currentTimeMillis();
            long diffTime = 0;
            long hour = 1000L * 60 * 60;
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date currentTime = new Date(t);  
            String returnMsg = stringTime;
            // If parsing fails, the exception is only printed and diffTime stays 0, so the row
            // reads as 0 hours ago.
            try {
                diffTime = t - simple.parse(stringTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // show recent posts relative to now, older ones with their date
            if (diffTime/hour<24) {  
                // Integer division truncates. A post 90 minutes old gives 1 and shows 1小时前, while
                // one 30 hours old gives 30 and shows 昨天. From 72 hours on, returnMsg keeps the
                // formatted date string.
                returnMsg = (int) ((diffTime/hour))+"小时前";  
            }else if (diffTime/hour<48) {  
                returnMsg = "昨天";  
            }else if (diffTime/hour<72) {  
                returnMsg = "前天";  
            }  
		holder.name.setText(items.get(position).get("subject").toString());
		holder.time.setText(returnMsg);
		// The count is shown only when the "replies" key exists. A non-numeric value leaves 0, and
		// anything above 9999 is capped, so 12345 shows as 9999.
		if(items.get(position).get("replies") != null)
		{
		    String views_temp = items.get(position).get("replies").toString();
            int views = 0;
            try {
                views = Integer.parseInt(views_temp);
                if (views>9999) {
                    views=9999;
                }
            } catch (Exception e) {
            }
		      holder.left.setText("  "+String.valueOf(views));
		}
		holder.name.setGravity(Gravity.CENTER_VERTICAL);
		}
		}
		return v;
		
	}
	/**
	 * Dispatches on msg.what. Codes 300, 303 and 304 all go to AttentionLogic with the message
	 * object, and 101 shows the object's text in a short toast using the adapter's context.
	 */
	private Handler attentionHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			Object obj=msg.obj;
			switch (what) {
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerAddAttention(obj,what);
				break;
			case 101:
				Log.d("111", "error");
				Toast.makeText(contextDemo, obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			
			}
			super.handleMessage(msg);
		}
		
	};
	
	class ViewHolder {
		TextView name;
		TextView time;
		ImageView newsImg;
		TextView left;
	}
	
	/**
	 * Clears the current list in place, which also empties the list the caller handed in.
	 */
	public void destroy() {
		items.clear();
	}
}
