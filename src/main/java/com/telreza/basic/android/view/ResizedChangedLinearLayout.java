/*
 * Passes the new and previous height to an optional listener on every size change, including
 * width-only changes, where both heights are equal.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 当Size改变时候的连接布局
 */
public class ResizedChangedLinearLayout extends LinearLayout {
	/**
	 * Null means no reports; setting it to null stops them.
	 */
	private KeyboardStateListener sizeChangedListener;

	public ResizedChangedLinearLayout(Context context) {
		super(context);
	}

	public ResizedChangedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setSizeChangedListener(
			KeyboardStateListener listener) {
		this.sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.sizeChangedListener != null)
			this.sizeChangedListener.onHeightChanged(h, oldh);
	}
}
