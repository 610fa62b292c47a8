/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the base class and
 * prints its stack trace. In that case the event is reported as not intercepted, so the gesture is
 * not taken over by the pager.
 */
package com.telreza.basic.android.apps.yikao.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts as false, so if the base call throws, the method returns false and the child
        // views keep receiving the event.
        boolean b = false;
        try {
            b = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        return b;
    }

}
