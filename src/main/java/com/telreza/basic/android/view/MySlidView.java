/*
 * Slides a content view sideways to uncover a left menu placed behind it. The content view's
 * horizontal scroll offset is the real position: 0 when closed and minus the menu width when open.
 * state mirrors this as 0 or 1. A drag first goes through onInterceptTouchEvent, which decides
 * whether a horizontal move belongs to this layout. onTouchEvent then follows the finger and, on
 * release, snaps the menu open or shut with the Scroller, whose steps computeScroll applies to the
 * content view and a background layer together. setContentView must run before any toggle or
 * touch, since those read contentView.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.telreza.basic.android.R;

/**
 * 实现左侧菜单拖动滑出
 */
public class MySlidView extends RelativeLayout {
	private View leftView;
	private View contentView;
	/**
	 * Holds one background image and is kept at the content view's scroll offset plus 10 whenever
	 * the content moves.
	 */
	private RelativeLayout leftBackgroundLayout;

	private float touchSlop;

	/**
	 * 0 closed, 1 open; set when an animation starts, not when it ends.
	 */
	private int state;
	/**
	 * Cached menu width, refreshed by toggle and onInterceptTouchEvent; close compares against
	 * this cached value.
	 */
	private int leftWidth;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private Context context;
	
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * X of the last down seen by onInterceptTouchEvent, used to tell whether the gesture began
	 * over the menu.
	 */
	private float downX;

	/**
	 * Release speed in pixels per second above which the direction alone decides the outcome.
	 */
	private final int flingVelocityThreshold = 2000;

	/**
	 * Read by setLeftView and setContentView to size children, so they must be set before those
	 * calls; while screenWidth is 0 the menu gets width 0.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float density = 0.0f;
	private boolean slidingEnabled = true;

	public MySlidView(Context context) {
		super(context);
		intercepted = true;
		init(context);
	}

	public MySlidView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intercepted = true;
		init(context);
	}

	public MySlidView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		intercepted = true;
		init(context);
	}

	/**
	 * Opens only from the fully closed offset 0, so a call during a drag or a running animation
	 * does nothing. With a 400 pixel menu the scroll runs from 0 by -400 to -400.
	 */
	public void toggle() {
		leftWidth = getLeftViewWidth();

		if (state == 1)
			close();
		else if ((state == 0) && (contentView.getScrollX() == 0)) {
			smoothScrollBy(-leftWidth);
			state = 1;
		}
	}

	/**
	 * Width is four fifths of screenWidth with the division done first, for example 1080 / 5 * 4 =
	 * 864.
	 */
	public void setLeftView(View view) {
		addView(view, new RelativeLayout.LayoutParams(screenWidth / 5 * 4,
				LayoutParams.FILL_PARENT));
		leftView = view;
	}

	/** 设置滑动是否进行 */
	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}

	/**
	 * Acts only at exactly the fully open offset, so it is ignored mid-drag or mid-animation.
	 */
	public void close() {
		if (contentView.getScrollX() == -leftWidth) {
			smoothScrollBy(leftWidth);
			state = 0;
		}
	}

	public void setContentView(View view) {
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		leftBackgroundLayout.setLayoutParams(params);

		// Child order is menu at 0, background layer at 1, content at 2. The background layer is
		// screenWidth wide and screenHeight minus 48 high, centred.
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight - 48);
		paramsRL.addRule(RelativeLayout.CENTER_IN_PARENT);

		View viewLeftImage = new View(context);
		viewLeftImage.setBackgroundResource(R.drawable.view_left_bg);
		leftBackgroundLayout.removeAllViews();
		leftBackgroundLayout.addView(viewLeftImage, paramsRL);
		// On a repeat call the old background layer and old content both sit at index 1 in turn,
		// so removing index 1 twice clears them.
		if (getChildCount() > 1) {

			this.removeViewAt(1);
			this.removeViewAt(1);
		}
		addView(leftBackgroundLayout, paramsRL);

		addView(view, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		contentView = view;
		contentView.bringToFront();
	}


	public int getState() {
		return this.state;
	}

	private void init(Context context) {
		this.context = context;
		this.scroller = new Scroller(context);
		this.state = 0;
		this.touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
		leftBackgroundLayout = new RelativeLayout(context);
	}

	/**
	 * Runs 500 ms from the current offset; invalidate leads to computeScroll, which applies each
	 * step.
	 */
	private void smoothScrollBy(int distance) {
		this.scroller.startScroll(this.contentView.getScrollX(), 0, distance,
				0, 500);
		invalidate();
	}

	/**
	 * Each frame copies the Scroller's x to the content view and x plus 10 to the background
	 * layer, then invalidates again until the Scroller finishes.
	 */
	public void computeScroll() {
		if ((!(this.scroller.isFinished()))
				&& (this.scroller.computeScrollOffset())) {
			int oldX = this.contentView.getScrollX();
			int newX = this.scroller.getCurrX();
			if ((oldX != newX) && (this.contentView != null)){
				this.contentView.scrollTo(this.scroller.getCurrX(), 0);
				this.leftBackgroundLayout.scrollTo(this.scroller.getCurrX()+10, 0);
			}
			invalidate();
		}
	
	}

	/**
	 * Gives 0 with no menu set and before the menu is laid out, so every width test then treats
	 * the menu as empty.
	 */
	private int getLeftViewWidth() {
		if (leftView == null)
			return 0;
		return leftView.getWidth();
	}
	
	/**
	 * Constructors set this to true after this initialiser runs. Each down resets it to false, and
	 * a move sets it to true once the gesture is claimed.
	 */
	private boolean intercepted = false;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		leftWidth = getLeftViewWidth();
		int action = ev.getAction();
		float currentX = ev.getX();
		float currentY = ev.getY();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			downX = currentX;
			lastTouchX = currentX;
			lastTouchY = currentY;
			intercepted = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// dx is the previous x minus the current x, so dx below 0 means the finger moved
			// right.
			float dx = lastTouchX - currentX;
			float dy = lastTouchY - currentY;
			// A move is intercepted only when the horizontal movement is past touch slop and
			// larger than the vertical movement, so vertical scrolls reach the children.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				if (contentView.getScrollX() <= -getLeftViewWidth() && dx < 0 //已完全展开时不再向右滑动
						|| contentView.getScrollX() >= 0 && dx > 0	//已完全收起时不再向左滑动
						|| state == 1 && (downX >= 0 && downX < (getLeftViewWidth()))) {	//菜单展开且按下位置在菜单上
					intercepted = false;
				} else {
					// Once this is true, the rest of the gesture goes to onTouchEvent.
					intercepted = true;
					lastTouchX = currentX;
					lastTouchY = currentY;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// A release with both the down point and the last recorded x at or right of the menu
			// edge closes the menu. lastTouchX only advances on claimed moves, so for a tap it
			// equals the down x.
			if (state == 1) {
				if(downX >= leftWidth && lastTouchX >= leftWidth)
					close();
			}
			break;
		}
		}
		return intercepted;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!slidingEnabled)
			return true;
		int action = event.getAction();
		float currentX = event.getX();
		float currentY = event.getY();
		// Obtained on the first event of a gesture and recycled on release; movement is added at
		// creation and again on release.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
		}
		int dx;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// A new touch stops any running animation where it is, so the finger takes over from
			// that offset.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = currentX;
			lastTouchY = currentY;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx1 = lastTouchX - currentX;
			lastTouchX = currentX;
			// The range is tested on the offset before the step, so one step can end slightly past
			// 0 or past minus the menu width; the release snap brings it back.
			if (contentView.getScrollX() <= 0 && contentView.getScrollX() >= -getLeftViewWidth()) {
				contentView.scrollBy((int) dx1, 0);
				leftBackgroundLayout.scrollTo(contentView.getScrollX()+10, 0);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			int velocityX = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Units of 1000 give pixels per second; a positive x velocity means the finger
				// moved right, toward opening.
				velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) velocityTracker.getXVelocity();
			}
			// With a 400 pixel menu at offset -150, a rightward 2500 px/s fling scrolls by -(-150
			// + 400) = -250 to -400 and opens. A slow rightward release falls to the half-width
			// test, where 150 < 200 scrolls by +150 back to 0.
			if (velocityX > 0) {
				if (velocityX > flingVelocityThreshold) {
					dx = -(contentView.getScrollX() + getLeftViewWidth());
					smoothScrollBy(dx);
					state = 1;
				} else {
					if (Math.abs(contentView.getScrollX()) < getLeftViewWidth() / 2) {
						dx = -contentView.getScrollX();
						smoothScrollBy(dx);
						state = 0;
					} else {
						dx = -(contentView.getScrollX() + getLeftViewWidth());
						smoothScrollBy(dx);
						state = 1;
					}
				}
			}

			// Leftward releases close on a fast fling or when less than half the menu shows, and
			// otherwise go fully open.
			if (velocityX < 0) {
				if (velocityX < -flingVelocityThreshold
						|| Math.abs(contentView.getScrollX()) < getLeftViewWidth() / 2) {
					dx = -contentView.getScrollX();
					smoothScrollBy(dx);
					state = 0;
				} else {
					dx = -(contentView.getScrollX() + getLeftViewWidth());
					smoothScrollBy(dx);
					state = 1;
				}
			}

			// With no velocity only the position counts: half the menu width or more showing means
			// open.
			if (velocityX == 0) {
				if (Math.abs(contentView.getScrollX()) < getLeftViewWidth() / 2) {
					dx = -contentView.getScrollX();
					smoothScrollBy(dx);
					state = 0;
				} else {
					dx = -(contentView.getScrollX() + getLeftViewWidth());
					smoothScrollBy(dx);
					state = 1;
				}
			}

			// When the new state matches the release direction, an animation toward the same
			// target is started again from the current offset.
			if (state == 0 && velocityX < 0) {
				dx = -contentView.getScrollX();
				smoothScrollBy(dx);
				state = 0;
			} else if (state == 1 && velocityX > 0) {
				dx = -(contentView.getScrollX() + getLeftViewWidth());
				smoothScrollBy(dx);
				state = 1;
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		}
		return true;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		postInvalidate();
	}
}
