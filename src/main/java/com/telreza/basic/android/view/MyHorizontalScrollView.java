/*
 * A horizontal scroll view used as a sliding panel. It moves between scroll position 0, marked by
 * scrolledToEnd, and a closed position equal to contentView's measured width minus trailingOffset.
 * dispatchTouchEvent tracks velocity and classifies a gesture as horizontal (scrollState 1) or
 * vertical (2) once it moves past 20 px. A horizontal gesture follows the finger. On release, a
 * fast fling starts an automatic move to the other side; otherwise the panel snaps to the nearer
 * side by where tabHost lies on screen. Animations are runnables reposted on the view's handler
 * every 16 ms. scrolledToEnd and scrollState are static and shared by all instances. contentView
 * and tabHost are dereferenced during gestures, so both must be set first.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

public class MyHorizontalScrollView extends HorizontalScrollView {
	
	public static boolean scrolledToEnd = false;
	private View contentView;
	private int trailingOffset = 0;
	private TabHost tabHost;
	private boolean gestureEnabled = true;
	private boolean scrollLocked = false;
	private boolean touchStarted;
	private int downX, downY;
	private VelocityTracker mVelocityTracker;
	public static int scrollState = 0;
	MyHorizontalScrollView self;
	protected Handler handler = new Handler();
	private final int fixedOffset = 0;
	private static final int FRAME_DELAY = 16;

	public MyHorizontalScrollView(Context context) {
		super(context);
		initView();
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	
	private void initView() {
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		self = this;
		// The view starts invisible; the shown code makes only contentView visible, when an
		// automatic move starts.
		self.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void scrollTo(int x, int y) {
		// Scrolling, including the animation steps, is blocked only when scrollLocked is set and
		// gestures are disabled.
		if (!scrollLocked || gestureEnabled) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {

		boolean retValue;

		if (!gestureEnabled){
			retValue = super.dispatchTouchEvent(e);
			return retValue;
		}
		
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(e);
		
		// Velocity in pixels per millisecond, capped at 100.
		mVelocityTracker.computeCurrentVelocity(1, 100);

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!touchStarted) {
				touchStarted = true;
				downX = (int) e.getX();
				downY = (int) e.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int eventx = (int) e.getX();
			int eventy = (int) e.getY();

			if (!touchStarted) {
				touchStarted = true;
				downX = eventx;
				downY = eventy;
			}

			// The direction is chosen once per gesture, after 20 px of movement. A gesture
			// starting from the open side is always horizontal. Otherwise it is vertical when
			// vertical speed exceeds half the horizontal; example: vx 2, vy 1.5 gives 1 < 1.5, so
			// vertical.
			if (Math.abs(eventx - downX) > 20 || Math.abs(eventy - downY) > 20) {
				if (scrolledToEnd) {
					scrollState = 1;
				}
				if (scrollState != 2 && scrollState != 1) {
					if (Math.abs(mVelocityTracker.getXVelocity()) / 2  < Math.abs(mVelocityTracker
						.getYVelocity())) {
						scrollState = 2;
					} else {
						scrollState = 1;
					}
				}
			}
			if (scrollState == 1) {
					if (scrolledToEnd) {
						// While dragging, the target follows the finger from the fully scrolled
						// position (0), shifted by the distance moved.
						self.smoothScrollTo(downX - eventx, 0);
					} else {
						self.smoothScrollTo(contentView
							.getMeasuredWidth() - (eventx - downX) - (trailingOffset + fixedOffset), 0);
					}
			}
			break;

		case MotionEvent.ACTION_UP:

			eventx = (int) e.getX();
			// A rightward fling (mostly horizontal, above 1 px/ms, over 20 px) opens a closed
			// panel. A leftward fling over 10 px closes an open one. Any other release of a
			// horizontal drag snaps: with a closed offset of 600 and tabHost at x 350, which
			// exceeds 300, the panel opens.
			if ((Math.abs(mVelocityTracker.getXVelocity()) / 2 > Math
				.abs(mVelocityTracker.getYVelocity()))
				&& mVelocityTracker.getXVelocity() > 1
				&& eventx - downX > 20) {
				if (mVelocityTracker.getXVelocity() > 0 && !scrolledToEnd) {
					startAutoScroll();
				}
			} else if (Math.abs(mVelocityTracker.getXVelocity()) / 2  > Math
				.abs(mVelocityTracker.getYVelocity()) 
				&& (mVelocityTracker.getXVelocity()) < 0
				&& eventx - downX < -10) {
				if (mVelocityTracker.getXVelocity() < 0 && scrolledToEnd) {
					startAutoScroll();
				}
			} else {
				int arr[] = new int[2];
				tabHost.getLocationOnScreen(arr);
				if (scrollState == 1) {
					if (arr[0] > (contentView.getMeasuredWidth() - 
						(trailingOffset + fixedOffset)) / 2) {
						scrolledToEnd = true;
						animateScrollForward(contentView.getMeasuredWidth() - 
							(trailingOffset + fixedOffset), arr[0]);
					} else {
						animateScrollBack(contentView.getMeasuredWidth() - 
								(trailingOffset + fixedOffset), arr[0]);
						scrolledToEnd = false;
					}
				}
			}
			// Direction and start point are cleared so the next gesture classifies itself afresh.
			scrollState = 0;
			touchStarted = false;

			break;

		case MotionEvent.ACTION_CANCEL:
			touchStarted = false;
			break;
		}

		retValue = super.dispatchTouchEvent(e);
		return retValue;
	}


	/**
	 * The speed is totalDistance / 150 px per ms, so the close takes about 150 ms. Example: start
	 * 600 and tabHost x 400 scroll from 200 to 600 at about 2.67 px/ms.
	 */
	private void animateScrollBack(final int startScroll, final int totalDistance) {
		
		long startTime = System.currentTimeMillis();
		
		final float acceleration = (float) totalDistance / 150.0f;
		handler.post(new ScrollAnimationRunnable(this, startTime, acceleration, startScroll, totalDistance));
	}

	/**
	 * The speed is (startScroll - totalDistance) / 150, so the open covers that distance to 0 in
	 * about 150 ms. Example: 600 and 400 scroll from 200 to 0 at about 1.33 px/ms.
	 */
	private void animateScrollForward(final int startScroll, final int totalDistance) {
		
		long startTime = System.currentTimeMillis();

		final float acceleration = ((float) startScroll - totalDistance) / 150.0f;
		handler.post(new ScrollForwardRunnable(this, startTime, startScroll, acceleration, totalDistance));
	}

	/**
	 * The view never consumes touches here. Movement comes only from the smoothScrollTo calls and
	 * animations driven from dispatchTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
			return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children lose the gesture only once it is classified as horizontal.
		if (scrollState == 1) {
			return true;
		}
		
		return false;
	}


	private void startAutoScroll() {		
		if (gestureEnabled) {
			contentView.setVisibility(View.VISIBLE);
			int[] array = new int[2];
			tabHost.getLocationOnScreen(array);

			// The direction comes from scrolledToEnd at the moment of the fling. The flag is
			// flipped 10 ms later by ContinueScrollRunnable, unlike the snap path, which sets it
			// at once.
			int broj = contentView.getMeasuredWidth()
				- (trailingOffset + fixedOffset);
			if (!scrolledToEnd) {		
				animateScrollForward(broj, array[0]);
			} else {
				animateScrollBack(broj, array[0]);
			}
			handler.postDelayed(new ContinueScrollRunnable(), 10);
		}
	}
	
	/**
	 * Closes the panel: scrolls from startScroll - totalDistance up to startScroll at a steady
	 * speed of acceleration pixels per millisecond since startTime, posting itself each frame.
	 */
	private static final class ScrollAnimationRunnable implements Runnable {

		private final MyHorizontalScrollView view;
		private final long startTime;
		private final float speed;
		private final int from;
		private final int to;

		ScrollAnimationRunnable(MyHorizontalScrollView view, long startTime, float acceleration, int startScroll, int totalDistance) {
			this.view = view;
			this.startTime = startTime;
			this.speed = acceleration;
			this.from = startScroll - totalDistance;
			this.to = startScroll;
		}

		@Override
		public void run() {
			int x = from + (int) (speed * (System.currentTimeMillis() - startTime));
			// A non-positive speed, such as zero distance, jumps straight to the target instead of
			// reposting forever.
			if (speed <= 0 || x >= to) {
				view.scrollTo(to, 0);
				return;
			}
			view.scrollTo(x, 0);
			view.handler.postDelayed(this, FRAME_DELAY);
		}
	}

	/**
	 * Opens the panel: scrolls from startScroll - totalDistance down to 0 at a steady speed of
	 * acceleration pixels per millisecond since startTime, posting itself each frame.
	 */
	private static final class ScrollForwardRunnable implements Runnable {

		private final MyHorizontalScrollView view;
		private final long startTime;
		private final float speed;
		private final int from;

		ScrollForwardRunnable(MyHorizontalScrollView view, long startTime, int startScroll, float acceleration, int totalDistance) {
			this.view = view;
			this.startTime = startTime;
			this.speed = acceleration;
			this.from = startScroll - totalDistance;
		}

		@Override
		public void run() {
			int x = from - (int) (speed * (System.currentTimeMillis() - startTime));
			// Same stop rule as the close animation, with 0 as the target.
			if (speed <= 0 || x <= 0) {
				view.scrollTo(0, 0);
				return;
			}
			view.scrollTo(x, 0);
			view.handler.postDelayed(this, FRAME_DELAY);
		}
	}

	/**
	 * Posted just after an automatic open or close starts: the shared state switches to the side
	 * the panel is moving to.
	 */
	private static final class ContinueScrollRunnable implements Runnable {

		@Override
		public void run() {
			// Changes the static flag, so every instance sees the new side.
			scrolledToEnd = !scrolledToEnd;
		}
	}
}
