/*
 * A scrolling picker: a ListView shows three rows of values, and a TextView overlay over the
 * middle row shows the chosen value in larger black text. Arrow images sit above and below.
 * setItems must run before any scrolling, because it attaches the adapter and the scroll listener,
 * and onScroll reads data. While a finger drags, onTouch blanks the overlay. onScroll records the
 * first visible row and its pixel bottom and jumps the list away from either end. When the list
 * goes idle, onScrollStateChanged uses those values to snap to a row, refill the overlay and tell
 * the listener.
 */
package com.telreza.basic.android.apps.yingyong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NumberPicker extends RelativeLayout implements View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * The list last passed to setItems or updateItems. Only its size is used, to work out the jump
	 * targets in onScroll.
	 */
	private List<String> data;
	/**
	 * The backing list that the adapter shares. Changes made here show in the ListView after
	 * notifyDataSetChanged.
	 */
	private List<String> displayItems;
	private Context context;
	private ListView listView;
	private TextView centerText;
	private NumberPickerAdapter adapter;
	private ImageView arrowUp, arrowDown;
	/**
	 * Written by onScroll and read by onScrollStateChanged. Together they pick the row to snap to
	 * once scrolling stops.
	 */
	private int firstVisible;
	private RelativeLayout firstChild;
	private int firstChildBottom;
	/**
	 * Pixel height of one row. Every vertical size and margin below is a multiple of it, so rows
	 * line up with the overlay and the arrows. It is package-private because the adapter sizes its
	 * rows from it. The one-argument constructor keeps 50.
	 */
	int itemHeight = 50;
	private OnValueChangeListener listener;

	public NumberPicker(final Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public NumberPicker(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public NumberPicker(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		// Reads the first attribute of the NumberPicker styleable, with 50 px if it is absent.
		// This must come before initViews, which sizes everything from itemHeight.
		itemHeight = a.getDimensionPixelSize(0, 50);
		a.recycle();
		initViews(context);
	}

	@SuppressLint("NewApi")
	private void initViews(final Context context) {
		displayItems = new ArrayList<String>();
		listView = new ListView(context);

		final RelativeLayout layout = new RelativeLayout(context);
		// The list is three rows tall and starts one row down inside a container five rows tall.
		// Its middle row therefore covers rows 2 to 3 of the container, which is where centerText
		// is placed.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, itemHeight * 3);
		params.topMargin = itemHeight;
		params.bottomMargin = itemHeight;
		listView.setLayoutParams(params);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.color_f5f5f5);
		listView.setBackgroundResource(R.color.color_f5f5f5);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
		layout.addView(listView);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(layout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, itemHeight * 5));

		final RelativeLayout layout1 = new RelativeLayout(context);

		centerText = new TextView(context);
		centerText.setBackgroundResource(R.drawable.ic_yingyong_mt_double_blue_line);
		centerText.setGravity(Gravity.CENTER);
		centerText.setTextSize(20);
		centerText.setTextColor(Color.BLACK);
		final RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, itemHeight);
		// The overlay is one row high and two rows down, so it covers the list's middle row, which
		// is the row at firstVisible + 1.
		params1.topMargin = itemHeight * 2;
		centerText.setLayoutParams(params1);
		layout1.setGravity(Gravity.CENTER);
		layout1.setFocusable(true);
		layout1.addView(centerText);
		addView(layout1, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		final RelativeLayout layout2 = new RelativeLayout(context);

		arrowUp = new ImageView(context);
		arrowDown = new ImageView(context);
		arrowUp.setImageResource(R.drawable.ic_yingyong_mt_dialog_arrow_up);
		arrowDown.setImageResource(R.drawable.ic_yingyong_mt_dialog_arrow_down);
		final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, itemHeight);
		final RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, itemHeight);
		arrowUp.setLayoutParams(params2);
		// The down arrow is four rows down, the last of the five slots. The up arrow keeps margin
		// 0 and takes the first slot.
		params3.topMargin = itemHeight * 4;
		arrowDown.setLayoutParams(params3);
		layout2.setGravity(Gravity.CENTER);
		layout2.addView(arrowUp);
		layout2.addView(arrowDown);
		addView(layout2, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The touch listener only blanks the overlay while dragging. Scroll tracking starts in
		// setItems.
		listView.setOnTouchListener(this);
	}

	public final void setCurrentItem(final int position) {
		// The centre row is position + 1, so that index must exist. With 10 items, position 8 is
		// accepted (10 > 9) and position 9 is ignored.
		if (listView.getCount() > position + 1 && position >= 0) {
			listView.setSelection(position);
			centerText.setText(displayItems.get(position + 1));
		}
	}

	public final void setOnValueChangeListener(final OnValueChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends to displayItems without clearing it, and builds a new adapter on that same list.
	 */
	public final void setItems(final List<String> items) {
		data = items;
		displayItems.addAll(items);
		adapter = new NumberPickerAdapter(this, displayItems, context);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * A null list is ignored. The adapter is notified once after the clear, so the list sees an
	 * empty set, and again after the refill. This needs setItems to have run first, since it uses
	 * adapter.
	 */
	public final void updateItems(final List<String> items) {
		if (items != null) {
			data = items;
			displayItems.clear();
			adapter.notifyDataSetChanged();
			displayItems.addAll(items);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		firstChild = (RelativeLayout) listView.getChildAt(0);
		if (firstChild != null) {
			firstChildBottom = firstChild.getBottom();
		}
		// jump back when the list gets close to either end
		if (firstVisibleItem <= 2) {
			// With 30 items, data.size() / 3 + 2 = 12, so reaching row 2 moves the list to row 12.
			listView.setSelection(data.size() / 3 + 2);
		} else if (firstVisibleItem + visibleItemCount > displayItems.size() - 2) {
			// With 30 items and 3 visible rows, first row 26 gives 29 > 28, so the list moves back
			// by 30 / 3 = 10 to row 16.
			listView.setSelection(firstVisibleItem - data.size() / 3);
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// snap to the item that is mostly visible
			if (firstChildBottom > itemHeight / 2) {
				listView.setSelection(firstVisible);
				centerText.setText(displayItems.get(firstVisible + 1));
				if (listener != null) {
					listener.onValueChange(this, displayItems.get(firstVisible + 1));
				}
			} else {
				listView.setSelection(firstVisible + 1);
				centerText.setText(displayItems.get(firstVisible + 2));
				if (listener != null) {
					listener.onValueChange(this, displayItems.get(firstVisible + 2));
				}
			}
		}
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Clears the overlay so no old value stays over rows that are moving. It is refilled
			// when scrolling goes idle.
			centerText.setText("");
			break;
		default:
			break;
		}
		// Returns false so the ListView still gets the event and scrolls.
		return false;
	}

	/** 滚动停下后居中显示的值 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, String value);
	}

	/** 每行一个值，行高为选择器的 itemHeight */
	static final class NumberPickerAdapter extends BaseAdapter {
		private final NumberPicker picker;
		private final List<String> items;
		private final Context context;

		NumberPickerAdapter(NumberPicker picker, List<String> items, Context context) {
			this.picker = picker;
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because every row built below is a RelativeLayout whose child 0 is
			// the TextView. That is why getChildAt(0) below can reuse it.
			RelativeLayout row = (RelativeLayout) convertView;
			if (row == null) {
				row = new RelativeLayout(context);
				row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, picker.itemHeight));
				TextView text = new TextView(context);
				text.setTextSize(18);
				text.setTextColor(Color.GRAY);
				text.setGravity(Gravity.CENTER);
				row.addView(text, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			((TextView) row.getChildAt(0)).setText(items.get(position));
			return row;
		}
	}

}
