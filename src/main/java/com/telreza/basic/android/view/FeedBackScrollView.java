/*
 * A ScrollView that never intercepts touch events from its children, so a gesture starting on a
 * child stays with that child instead of being taken over for scrolling.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FeedBackScrollView extends ScrollView {

	public FeedBackScrollView(Context context) {
		super(context);
	}

	public FeedBackScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedBackScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//此处返回false，只让子view处理点击事件
		return false;
	}


}
