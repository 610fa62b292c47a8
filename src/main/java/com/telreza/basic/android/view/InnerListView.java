/*
 * A ListView placed inside a ScrollView. While a gesture runs on the list, it asks the parent
 * scroll view not to intercept touches, and it can cap its own measured height. The parent request
 * is made only when parentScrollView has been set.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

public class InnerListView extends ListView {

	ScrollView parentScrollView;
	private int maxHeight = -1;

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The argument is inverted before the call: false on ACTION_DOWN stops the parent from
	 * intercepting, and true on ACTION_UP or ACTION_CANCEL lets it intercept again.
	 */
	private void disallowParentIntercept(boolean allow) {
		if (parentScrollView!=null)
			parentScrollView.requestDisallowInterceptTouchEvent(!allow);
	}
	
	public final void useFixedHeight() {
		// maxHeight starts at -1, which onMeasure treats as no limit; this caps heights at 400 px.
		this.maxHeight = 400;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				disallowParentIntercept(false);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				disallowParentIntercept(true);
				break;
		}
		
		return super.onInterceptTouchEvent(e);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST lets the list be shorter than the cap but never taller. With the default -1, the
		// parent's spec passes through unchanged.
		heightMeasureSpec = this.maxHeight<0 ? heightMeasureSpec :
			MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
