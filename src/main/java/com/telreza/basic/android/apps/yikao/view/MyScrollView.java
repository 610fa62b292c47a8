/*
 * A ScrollView that notes where each touch goes down and, when the finger lifts after moving more
 * than 60 pixels along either axis, calls the ExamScrollListener's onScrollStart. Every event is
 * then passed to normal ScrollView dispatch. setScrollListener must be called before the first
 * qualifying release, because the listener field is used directly.
 */
package com.telreza.basic.android.apps.yikao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private ExamScrollListener listener;
    float downX = 0f, downY = 0f;
    
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final void setScrollListener(ExamScrollListener l) {
        listener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is kept in fields so that the matching ACTION_UP can measure
                // how far the finger travelled.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getX() - downX) > 60 || Math.abs(ev.getY() - downY) > 60)
                  // 拖动距离过小时松手不通知监听器
                    listener.onScrollStart();
                break;
        }
        // The event is passed on whether or not the listener fired, so scrolling itself works the
        // same as in a plain ScrollView.
        return super.dispatchTouchEvent(ev);
    }

}
