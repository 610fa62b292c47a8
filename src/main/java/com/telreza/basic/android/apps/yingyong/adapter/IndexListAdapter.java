/*
 * Shows IndexData's sorted items and also acts as the list's scroll listener. Each row shows its
 * letter heading only when it is the first row for that letter. Scrolling moves the side bar's
 * highlight to the letter of the top visible row. It reads items, letterPositions and letters from
 * IndexData and never changes them.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.util.IndexData;
import com.telreza.basic.android.view.ListIndexSideBar;

/**
 * 按字母排好的条目，每个字母的第一条带字母标题；滚动时侧边条跟着标出当前字母
 */
public class IndexListAdapter extends BaseAdapter implements OnScrollListener {
	private final Activity activity;
	private final ListIndexSideBar sideBar;
	private final IndexData data;

	public IndexListAdapter(Activity activity, ListIndexSideBar sideBar, IndexData data) {
		this.activity = activity;
		this.sideBar = sideBar;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.items.size();
	}

	@Override
	public Object getItem(int position) {
		return data.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.adapter_yingyong_index_item, parent, false);
		IndexData.Item item = data.items.get(position);
		TextView letter = (TextView) view.findViewById(R.id.adapter_yingyong_index_item_tv_letter);
		Integer first = data.letterPositions.get(item.index);
		// If letterPositions gives "B" the position 5, row 5 shows the "B" heading and row 6 hides
		// it; a letter with no entry in letterPositions hides the heading.
		letter.setVisibility(first != null && first == position ? View.VISIBLE : View.GONE);
		// The text is set even when the heading is hidden, so a recycled view never keeps an old
		// letter.
		letter.setText(item.index);
		((TextView) view.findViewById(R.id.adapter_yingyong_index_item_tv_title)).setText(item.title);
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skips empty lists and a first visible position beyond the item list.
		if (visibleItemCount > 0 && firstVisibleItem < data.items.size()) {
			int index = data.letters.indexOf(data.items.get(firstVisibleItem).index);
			// A letter not found in data.letters leaves the side bar unchanged.
			if (index >= 0) {
				sideBar.setCurrentIndex(index);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
