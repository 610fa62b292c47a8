/*
 * Shows search results as list rows, each with a title, a post time and a reply count capped at
 * 9999. getView reuses row views through a ViewHolder kept in the view's tag, casts the item to
 * PostInfo, and builds the time label from getTime and the hours elapsed since the dateline.
 * updateData swaps the backing list, and destroy calls destroy on every item and then empties the
 * list. A Handler passes message codes 300, 303 and 304 to AttentionLogic and shows the message
 * text as a toast for code 101.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BBSSearchInfoAdapter extends BaseAdapter {
	private Context contextDemo = null;
	/**
	 * Each element is cast to PostInfo in getView and destroy, so the list must hold only PostInfo
	 * objects. The caller's list is kept by reference, so destroy also clears the caller's list.
	 */
	private List<Object> items;
	private MyImageGetter imageGetter;
	public BBSSearchInfoAdapter(Context context, List<Object> items, MyImageGetter imageGetter){
		this.contextDemo = context;
		this.items = items;
		this.imageGetter = imageGetter;
		mInflater = LayoutInflater.from(this.contextDemo);
	}

	private LayoutInflater mInflater;
	/**
	 * Only the reference is replaced, so the owning list view redraws only after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void updateData(List<Object> items){
		this.items = items;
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
		// The row id is simply the position.
		return position;
	}
	
	@Override
	public View getView(int newsPosition, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated only when there is none to recycle; a recycled view brings
		// its holder in its tag, so the findViewById lookups run once per row view.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.art_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.newsTitle);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.left = (TextView)convertView.findViewById(R.id.views_count);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position at or past the list size leaves the row unfilled and returns the view as it
		// is.
		if(newsPosition >= items.size()){
			
		}else{
			PostInfo temp = (PostInfo)items.get(newsPosition);
			
			if (holder != null) {//数据填充
				try{
					//时间设置
					String formatTime = getTime(temp.dateline);
					long currentTime = System.currentTimeMillis();
					// Parsed with the same date parser as getTime, so the time of day is kept and
					// hours count from the real post time.
					long datelineTime = LogicFace.getInstance().parseDate(temp.dateline).getTime();
					// Integer division truncates to whole hours: 10 hours gives "10小时前", 30 hours
					// gives "昨天", 60 hours gives "前天", and past 72 hours the "yyyy-MM-dd HH:mm"
					// text from getTime stays.
					int hours = (int) ((currentTime - datelineTime) / (60 * 60 * 1000));
					if(hours <=24){
						formatTime = hours+"小时前";
					}else if(hours <=48){
						formatTime = "昨天";
					}else if(hours <=72){
						formatTime = "前天";
					}
					//标题显示
					CharSequence titleCharSequence = Html.fromHtml(temp.subject);
					// Only the exact flag "1" adds the "(图)" suffix; the concatenation turns the
					// parsed title into a plain String.
					if(temp.image != null && temp.image.equals("1")){
						holder.name.setText(titleCharSequence+"(图)");
					}else{
						holder.name.setText(titleCharSequence);
					}
					holder.time.setText(formatTime);
					//回复数显示
					String views_temp = temp.replies;
					// If replies is not a number, parseInt throws and the catch ends the fill
					// here, so the count text and gravity keep whatever the reused view last
					// showed.
					int views = Integer.parseInt(views_temp);
					// Large counts are capped, so 12345 displays as "  9999".
					if(views > 9999){
						views = 9999;
					}
					holder.left.setText("  "+String.valueOf(views));
					holder.name.setGravity(Gravity.CENTER_VERTICAL);
				}catch(Exception e){
					
				}
			}
		}
		return convertView;
	}

	ViewHolder holder;

	class ViewHolder {
		TextView name;
		TextView time;
		ImageView newsImg;
		TextView left;
	}
	/**
	 * Parses with LogicFace's date parser and reformats to minute precision; if parsing or
	 * formatting fails, the input string is returned unchanged.
	 */
	public String getTime(String time){
		try{
			Date date = LogicFace.getInstance().parseDate(time);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
			time  = format.format(date);
		}catch(Exception e){
			
		}
		return time;
	}
	/**
	 * A null list is skipped; otherwise every PostInfo is destroyed before the list is emptied,
	 * and getCount then returns 0.
	 */
	public void destroy(){
		if(items != null){
			Iterator<Object> itemIterator = items.iterator();
			while(itemIterator.hasNext()){
				PostInfo temp = (PostInfo)itemIterator.next();
				temp.destroy();
			}
			items.clear();
		}
	}
	/**
	 * Created with no Looper argument, so it handles messages on the thread that built the
	 * adapter. Code 101 shows the text of msg.obj as a short toast and then falls into the empty
	 * default.
	 */
	private Handler attentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int nCmd = msg.what;
			Object objPara = msg.obj;

			switch (nCmd) {
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerAddAttention(objPara, nCmd);
				break;
			case 101:
				Log.d("111", "error");
				Toast.makeText(contextDemo, objPara.toString(),
						Toast.LENGTH_SHORT).show();
			default:
			}
			super.handleMessage(msg);
		}
	};
	
}
