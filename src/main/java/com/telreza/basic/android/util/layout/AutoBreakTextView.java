/*
 * A text view that wraps with the simple break strategy, breaking lines as soon as they fill.
 */
package com.telreza.basic.android.util.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 新闻正文：中英文混排时在任意字符处换行
 */
public class AutoBreakTextView extends TextView {

	public AutoBreakTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBreakStrategy(android.text.Layout.BREAK_STRATEGY_SIMPLE);
	}
}
