/*
 * Shows a row of icons, one per position, with one position drawn differently from the rest.
 * setIcons must come before setCount, because setCount does nothing until then.
 * setSelectedPosition then swaps drawables on the children that setCount built.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telreza.basic.android.R;

public class PositionIndicator extends LinearLayout {

	private Context context;
	private boolean initialized;

	private int count;
	/**
	 * -9999 marks no drawable chosen yet; setIcons replaces both.
	 */
	private int selectedIcon = -9999;
	private int unselectedIcon = -9999;

	public PositionIndicator(Context context) {
		super(context);
		this.context = context;
	}

	public PositionIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public final void setIcons() {
		this.selectedIcon = R.drawable.ic_luntan_lht_white_select;
		this.unselectedIcon = R.drawable.ic_luntan_lht_white_un_select;
		this.initialized = true;
	}

	public final void setCount(int count) {
		if (this.initialized) {
			this.count = count;
			this.removeAllViews();

			// Each child gets a 10 pixel right margin and starts with the selectedIcon drawable.
			for (int i = 0; i < count; ++i) {
				ImageView imageView = new ImageView(this.context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 10;
				imageView.setLayoutParams(params);
				imageView.setImageResource(this.selectedIcon);
				this.addView(imageView);
			}
		}
	}

	public final void setSelectedPosition(int position) {
		// Positions outside 0 to count minus 1 are ignored. The chosen child gets unselectedIcon
		// and every other child gets selectedIcon.
		if ((position < 0) || (position >= this.count)) {
			return;
		}
		for (int i = 0; i < this.count; ++i) {
			if (i == position) {
				((ImageView) this.getChildAt(i))
						.setImageResource(this.unselectedIcon);
			} else
				((ImageView) this.getChildAt(i))
						.setImageResource(this.selectedIcon);
		}
	}
}
