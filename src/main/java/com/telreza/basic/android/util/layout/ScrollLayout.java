/*
 * A horizontal pager built on ViewGroup. onMeasure sizes every child to the layout's full size,
 * onLayout lines them up left to right, and the scroll offset decides which one shows.
 * onInterceptTouchEvent claims a gesture once the finger passes the touch slop. onTouchEvent then
 * drags the offset with the finger, and on release picks a screen by the tap, fling or half-way
 * rule. snapToScreen starts a Scroller that computeScroll plays out frame by frame. curScreen
 * changes as soon as a snap starts.
 */
package com.telreza.basic.android.util.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Screens side by side, one shown at a time, switched by a horizontal swipe. It opens on the
 * middle screen (1); a swipe that ends past half a screen, or a fling, moves one screen on.
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScrollToScreen {
		void doAction();
	}

	/** true when a new touch may start a swipe; a child that keeps the touch to itself sets it back at its end */
	public static boolean startTouch = true;

	/**
	 * In pixels per second, since the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	/**
	 * Subclasses may set another start screen in their constructor before the first layout.
	 */
	protected int curScreen = 1;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private float downX;
	private boolean dragging;
	private OnScrollToScreen onScrollToScreen;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollToScreen(OnScrollToScreen onScrollToScreen) {
		this.onScrollToScreen = onScrollToScreen;
	}

	public int getCurScreen() {
		return curScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		// Jumps to the current screen only when no snap is running, which keeps the right screen
		// after a resize. For example, width 1080 and curScreen 1 give scrollX 1080.
		if (scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		// Children that are GONE take no space, so later children move left into their slot.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
	}

	/** Moves to the given screen (bounded to the screens there are) and reports it. */
	public void snapToScreen(int whichScreen) {
		// Clamped to the children there are; with three children, snapToScreen(5) goes to 2.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in ms, so a full 1080 px screen takes 2160 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		curScreen = whichScreen;
		invalidate();
		// doAction runs when the snap starts, not when it ends, and it also runs when the screen
		// does not change.
		if (onScrollToScreen != null) {
			onScrollToScreen.doAction();
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest screen. With width 1080, scrollX 1700 gives (1700+540)/1080 = 2. A
		// zero width keeps curScreen, so there is no division by zero.
		snapToScreen(width == 0 ? curScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's next position and asks for another frame until
		// computeScrollOffset reports the end.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			// A touch that lands during a snap is taken at once, so the user can catch the moving
			// screen.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// startTouch is static and shared by every instance. Once one layout claims a swipe,
			// the others do not until the touch ends.
			if (startTouch && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				startTouch = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			startTouch = true;
			break;
		}
		// Returning true takes the rest of the gesture away from the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap where it is, so the drag starts from the visible position.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				scrollTo(scroller.getCurrX(), 0);
			}
			downX = lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward later screens.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			int max = (getChildCount() - 1) * getWidth();
			// Keeps the offset between the first and last screen; three children at width 1080
			// allow 0 to 2160.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + deltaX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// A release within the touch slop of the down point counts as a tap: the layout
			// settles back on its screen and onTap runs.
			if (Math.abs(x - downX) <= touchSlop) {
				snapToScreen(curScreen);
				onTap();
			} else if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is recycled at every release, and a new one is obtained at the next
			// event.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			startTouch = true;
			break;
		}
		return true;
	}

	/** A touch that ended where it began, on the current screen. */
	protected void onTap() {
	}
}
