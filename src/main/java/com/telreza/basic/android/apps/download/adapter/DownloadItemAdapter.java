/*
 * Shows downloadable items, each with a single action button. The button's state is chosen in
 * priority order: an active download record first, then an existing local file, then a price or
 * free label. Progress arrives through update(), which keeps only waiting or downloading records
 * in a map keyed by record key and then refreshes the list. getView looks each item up with
 * DownloadDocument.getRecordKey(), which builds the same key. Each button's tag holds its row
 * position, so the one shared click listener can tell rows apart.
 */
package com.telreza.basic.android.apps.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.download.bean.DownloadDocument;
import com.telreza.basic.android.download.model.DocumentRecord;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可下载项的列表：标题、简介、价格，下载中的显示进度，已下载的显示“已下载”；点按钮交给 onClick
 */
public class DownloadItemAdapter extends BaseAdapter {
	private final Context context;
	private final List<DownloadDocument> items;
	private final View.OnClickListener downloadListener;
	/** 下载中的进度，按记录的键 */
	private final Map<String, DocumentRecord> running = new HashMap<String, DocumentRecord>();

	public DownloadItemAdapter(Context context, List<DownloadDocument> items, View.OnClickListener downloadListener) {
		this.context = context;
		this.items = items;
		this.downloadListener = downloadListener;
	}

	/** 一条下载的进度变了；结束（完成或失败）的不再显示进度 */
	public void update(DocumentRecord record) {
		if (record.state == DocumentRecord.STATE_WAITING || record.state == DocumentRecord.STATE_DOWNLOADING) {
			running.put(record.recordKey, record);
		} else {
			running.remove(record.recordKey);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DownloadDocument getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_download_item, parent, false);
		}
		DownloadDocument item = items.get(position);
		DocumentRecord record = running.get(item.getRecordKey());
		((TextView) convertView.findViewById(R.id.adapter_download_tv_title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.adapter_download_tv_info)).setText(item.description);
		ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.adapter_download_pb);
		Button button = (Button) convertView.findViewById(R.id.adapter_download_btn);
		// The tag is the position, not the item id, so the listener must resolve it against the
		// current items list.
		button.setTag(position);
		button.setOnClickListener(downloadListener);
		bar.setVisibility(record == null ? View.GONE : View.VISIBLE);
		if (record != null) {
			// percent is truncated to an int, so 99.9 shows as 99 on both the bar and the button.
			bar.setProgress((int) record.percent);
			button.setText(context.getString(R.string.download_percent, (int) record.percent));
			button.setEnabled(false);
		} else if (new File(item.getLocalPath()).exists()) {
			button.setText(R.string.download_done);
			button.setEnabled(false);
		} else {
			// A price is shown only when it is above 0 and the item is not bought. A bought paid
			// item, or one with price 0, shows the free label. Both stay enabled.
			button.setText(item.price > 0 && !item.bought ? context.getString(R.string.download_price, item.price)
					: context.getString(R.string.download_free));
			button.setEnabled(true);
		}
		return convertView;
	}
}
