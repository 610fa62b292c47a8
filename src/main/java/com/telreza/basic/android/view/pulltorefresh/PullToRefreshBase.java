/*
 * Wraps a content view made by a subclass in a vertical layout, with an optional flip-style header
 * above and footer below that negative padding hides and scrolling this view reveals.
 * dispatchTouchEvent refreshes the content's position and feeds a gesture detector that sets
 * pullDirection. onInterceptTouchEvent takes over the touch when the content is at the top and the
 * finger moves down, or at the bottom and it moves up. onTouchEvent then scrolls by a fraction of
 * the drag and moves between the pull and release states, and releasing past the header or footer
 * height starts refreshing and calls the matching listener. The caller ends a refresh with
 * onRefreshComplete, which animates back to scroll zero.
 */
package com.telreza.basic.android.view.pulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telreza.basic.android.view.pulltorefresh.FlipLoadingLayout.FlipLoadingLayoutMode;

/**
 * 拉动刷新组件的基类
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	
	/**
	 * 当前的点击屏幕时的位置状态
	 * 
	 * MIDDLE ： 中间位置，已经不在顶部和底部：需要忽略该状态
	 * TOP：顶部
	 * BOTTOM: 底部
	 * 
	 */
	public enum CurrentPositionEnum {
		
		TOP,

		BOTTOM,

		MIDDLE;
		
	}
	
	public enum Mode {
		
		/**
		 * 向下拉动刷新，当不用执行底部刷新操作时，用此模式
		 */
		PULL_DOWN_TO_REFRESH,
		
		/**
		 * 向上拉动刷新，当不用执行顶部刷新操作时，用此模式
		 */
		PULL_UP_TO_REFRESH,
		
		/**
		 * 向下和向上均可拉动刷新
		 */
		BOTH,
		
		/**
		 * 禁用刷新模式，即不执行向下或向上刷新的操作
		 */
		DISABLED;
		
		/**
		 * 判断该标志状态是否可以向下拉动
		 */
		final boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}
		
		/**
		 * 判断该标志状态是否可以向上拉动
		 */
		final boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}
	
	/**
	 * 刷新状态
	 * 
	 */
	public enum State {
		
		/**
		 * 原始状态
		 */
		RESET,
		
		/**
		 * 拉动刷新
		 */
		PULL_TO_REFRESH,
		
		/**
		 * 释放刷新
		 */
		RELEASE_TO_REFRESH,
		
		/**
		 * 刷新中
		 */
		REFRESHING;
		
	}
	
	/**
	 * Values for pullDirection that are compared only for equality; 0 means no vertical direction
	 * has been decided yet.
	 */
	protected static final int PULL_DOWN = 3;
	protected static final int PULL_UP = 1;
	/**
	 * Drag pixels per pixel of scroll: with 2.0, a 100 px finger move scrolls 50 px.
	 */
	protected final float initialDragFactor = 2.0F;
	protected final int flingThreshold = 10;
	protected final int smoothScrollDuration = 200;
	protected final int releaseDuration = 325;
	/**
	 * With DISABLED, init attaches neither header nor footer, so pulling needs a call to setMode
	 * first.
	 */
	protected final Mode defaultMode = Mode.DISABLED;
	protected final State defaultState = State.RESET;
	protected float dragFactor = initialDragFactor;
	protected float touchStartY;
	T contentView;
	protected Mode mode = defaultMode;
	protected State state = defaultState;
	/**
	 * init creates both whatever the mode, so their measuredHeight can be read even when they are
	 * not attached as children.
	 */
	protected FlipLoadingLayout headerLayout;
	protected FlipLoadingLayout footerLayout;
	/**
	 * Padding this view had at construction. updateLoadingLayouts builds every padding from it, so
	 * the negative offsets never stack.
	 */
	protected Rect paddingRect;
	/**
	 * Minimum vertical travel in px, measured from the down event, before ScrollGestureListener
	 * fixes a pull direction.
	 */
	protected int scrollThreshold = 10;
	/**
	 * Set on every touch event by dispatchTouchEvent; null until the first touch.
	 */
	protected CurrentPositionEnum position;
	int pullDirection;
	Interpolator scrollInterpolator;
	/**
	 * Set from the position on each intercepted move; onTouchEvent requires the matching flag
	 * together with pullDirection before it scrolls.
	 */
	boolean pullingDown = false;
	boolean pullingUp = false;
	
	private ScrollRunnable scrollRunnable;
	private OnPullDownListener pullDownListener;
	private OnPullUpListener pullUpListener;
	private OnStateChangeListener<T> stateListener;
	private PullRefreshCallback pullRefreshCallback;
	private VelocityTracker velocityTracker = null;
	private GestureDetector gestureDetector;
	
	public PullToRefreshBase(final Context context) {
		super(context);
		
		init(context);
	}
	
	public PullToRefreshBase(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	/**
	 * Ends a refresh from the caller's side: it animates back to scroll 0, resets the header or
	 * footer and reports RESET to the state listener.
	 */
	public final void onRefreshComplete() {
		resetState();
	}
	
	public final void setMode(final Mode mode) {
		this.mode = mode;
		
		// When a header or footer is rebuilt, texts set on the old instance are not carried over.
		updateLoadingLayouts(getContext());
	}
	
	public final void setOnStateChangeListener(final OnStateChangeListener<T> listener) {
		stateListener = listener;
	}
	
	public final void setPullRefreshCallback(final PullRefreshCallback callback) {
		pullRefreshCallback = callback;
	}
	
	public final void setOnPullUpListener(final OnPullUpListener listener) {
		pullUpListener = listener;
	}
	
	public final void setOnPullDownListener(final OnPullDownListener listener) {
		pullDownListener = listener;
	}
	
	/**
	 * 下拉刷新的监听，与 setOnPullDownListener 相同：在顶部拉动并释放时回调 onPullDown
	 */
	public final void setOnRefreshListener(final OnPullDownListener listener) {
		setOnPullDownListener(listener);
	}
	
	/**
	 * 把代理中记录的状态文字应用到头部
	 */
	public final void setLoadingLayoutProxy(final LoadingLayoutProxy proxy) {
		if (headerLayout != null) {
			proxy.applyTo(headerLayout);
		}
	}
	
	public final void setHeaderSubText(final CharSequence header) {
		if (headerLayout != null) {
			headerLayout.setSubText(header);
		}
		
		// Also resets the state and scrolls back to 0, even during a refresh.
		resetState();
		
	}
	
	public final T getContentView() {
		return contentView;
	}
	
	public final T getRefreshableView() {
		return contentView;
	}
	
	protected abstract CurrentPositionEnum getCurrentPosition();
	
	protected abstract T createRefreshableView(final Context context);
	
	/**
	 * Measures a new layout before it has a parent so its natural height is known, then copies
	 * height and padding into its public fields for the padding and scroll math.
	 */
	private static FlipLoadingLayout createLoadingLayout(final Context context, final FlipLoadingLayoutMode mode) {
		
		final FlipLoadingLayout layout = new FlipLoadingLayout(context, mode);
		
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		
		// A new layout has no params yet, so this FILL_PARENT by WRAP_CONTENT pair is what gets
		// measured.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		// Parent spec 0 is UNSPECIFIED with size 0, so the width spec comes out UNSPECIFIED as
		// well.
		final int ws = ViewGroup.getChildMeasureSpec(0, 0 + 0, lp.width);
		
		final int lpHeight = lp.height;
		// WRAP_CONTENT is not positive, so the height is UNSPECIFIED and measuredHeight becomes
		// the content's full natural height.
		final int hs = lpHeight > 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		layout.measure(ws, hs);
		layout.measuredHeight = layout.getMeasuredHeight();
		layout.paddingBottom = layout.getPaddingBottom();
		layout.paddingTop = layout.getPaddingTop();
		layout.paddingLeft = layout.getPaddingLeft();
		layout.paddingRight = layout.getPaddingRight();
		
		return layout;
	}
	
	/**
	 * Cancels any running scroll first so two animations never fight over scrollY; nothing is
	 * posted when the view is already at the target.
	 */
	private void smoothScrollTo(final int newScrollValue) {
		if (scrollRunnable != null) {
			scrollRunnable.stop();
		}
		
		if (getScrollY() != newScrollValue) {
			// Created lazily because ScrollRunnable reads this field on every frame.
			if (null == scrollInterpolator) {
				scrollInterpolator = new DecelerateInterpolator();
			}
			scrollRunnable = new ScrollRunnable(this, getScrollY(), newScrollValue);
			post(scrollRunnable);
		}
	}
	
	private void init(final Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// Called from the superclass constructor, before a subclass's own field initializers have
		// run, so an override must not rely on them.
		contentView = createRefreshableView(context);
		
		// 添加显示内容
		final FrameLayout frame = new FrameLayout(context);
		frame.addView(contentView, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// Zero height with weight 1 makes the content frame take all the space the header and
		// footer leave.
		super.addView(frame, -1, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0F));
		
		// 添加头尾部
		headerLayout = createLoadingLayout(context, FlipLoadingLayoutMode.HEADER);
		footerLayout = createLoadingLayout(context, FlipLoadingLayoutMode.FOOTER);
		
		paddingRect = new Rect();
		
		paddingRect.top = getPaddingTop();
		paddingRect.bottom = getPaddingBottom();
		paddingRect.left = getPaddingLeft();
		paddingRect.right = getPaddingRight();
		
		updateLoadingLayouts(context);
		
		gestureDetector = new GestureDetectorBuilder(context, new ScrollGestureListener(this)).build();
		
	}
	
	@SuppressWarnings("deprecation")
	private void updateLoadingLayouts(final Context context) {
		// 添加头部
		if (headerLayout != null) {
			// Removed only when it is attached here, because in a mode that does not allow this
			// side the layout exists but is not a child.
			if (this == headerLayout.getParent()) {
				removeView(headerLayout);
			}
		}
		
		if (mode.canPullDown()) {
			headerLayout = createLoadingLayout(context, FlipLoadingLayoutMode.HEADER);
			// Index 0 puts the header above the content frame; the footer, added at -1, goes after
			// it.
			super.addView(headerLayout, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
		}
		
		// 添加尾部
		if (footerLayout != null) {
			if (this == footerLayout.getParent()) {
				removeView(footerLayout);
			}
		}
		
		if (mode.canPullUp()) {
			footerLayout = createLoadingLayout(context, FlipLoadingLayoutMode.FOOTER);
			super.addView(footerLayout, -1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		switch (mode) {
		case PULL_DOWN_TO_REFRESH:
			// A top padding of minus the header height pushes the header just out of view, and
			// scrollY of minus that height reveals it exactly. With an 80 px header the padding is
			// -80, and a refresh holds scrollY at -80.
			setPadding(paddingRect.left, -headerLayout.measuredHeight, paddingRect.right, paddingRect.bottom);
			break;
		case PULL_UP_TO_REFRESH:
			setPadding(paddingRect.left, paddingRect.top, paddingRect.right, -footerLayout.measuredHeight);
			break;
		case BOTH:
			setPadding(paddingRect.left, -headerLayout.measuredHeight, paddingRect.right, -footerLayout.measuredHeight);
			break;
		default:
			// DISABLED restores the original padding.
			setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
			break;
		}
		
	}
	
	/**
	 * Uses the position from the latest touch event. Only TOP or BOTTOM update a layout and notify
	 * the listener, though the state becomes REFRESHING either way.
	 */
	private void startRefreshing() {
		if (state != State.REFRESHING) {
			switch (position) {
			case BOTTOM:
				footerLayout.refreshing();
				if (stateListener != null) {
					stateListener.onStateChange(State.REFRESHING);
				}
				break;
			case TOP:
				headerLayout.refreshing();
				if (stateListener != null) {
					stateListener.onStateChange(State.REFRESHING);
				}
				break;
			default:
				break;
			}
			
			state = State.REFRESHING;
		}
		// Holds the header (negative scrollY) or the footer (positive) fully in view while
		// refreshing; any position other than TOP uses the footer.
		smoothScrollTo(position == CurrentPositionEnum.TOP ? -headerLayout.measuredHeight : footerLayout.measuredHeight);
	}
	
	/**
	 * Always animates back to 0. The layout and the listener are touched only when leaving a
	 * non-RESET state, RESET is reported only when leaving REFRESHING, and only the side given by
	 * the latest position is reset.
	 */
	private void resetState() {
		smoothScrollTo(0);
		
		// Before any touch, position is null but state is still RESET, so the switch on position
		// is skipped.
		if (state != State.RESET) {
			switch (position) {
			case BOTTOM:
				footerLayout.resetView();
				if (state == State.REFRESHING) {
					if (stateListener != null) {
						stateListener.onStateChange(State.RESET);
					}
				}
				break;
			case TOP:
				headerLayout.resetView();
				if (state == State.REFRESHING) {
					if (stateListener != null) {
						stateListener.onStateChange(State.RESET);
					}
				}
				break;
			default:
				break;
			}
			
			state = State.RESET;
		}
	}
	
	/**
	 * Runs once per entry into PULL_TO_REFRESH, not on every move, so the layout's flip-down plays
	 * once per return from release-ready.
	 */
	private void setPullToRefreshState() {
		if (state != State.PULL_TO_REFRESH) {
			switch (position) {
			case BOTTOM:
				footerLayout.pullToRefresh();
				if (stateListener != null) {
					stateListener.onStateChange(State.PULL_TO_REFRESH);
				}
				break;
			case TOP:
				headerLayout.pullToRefresh();
				if (stateListener != null) {
					stateListener.onStateChange(State.PULL_TO_REFRESH);
				}
				break;
			default:
				break;
			}
			
			state = State.PULL_TO_REFRESH;
		}
	}
	
	/**
	 * Runs once per entry into RELEASE_TO_REFRESH, so the arrow flips up once per crossing of the
	 * threshold.
	 */
	private void setReleaseToRefreshState() {
		if (state != State.RELEASE_TO_REFRESH) {
			switch (position) {
			case BOTTOM:
				footerLayout.releaseToRefresh();
				if (stateListener != null) {
					stateListener.onStateChange(State.RELEASE_TO_REFRESH);
				}
				break;
			case TOP:
				headerLayout.releaseToRefresh();
				if (stateListener != null) {
					stateListener.onStateChange(State.RELEASE_TO_REFRESH);
				}
				break;
			default:
				break;
			}
			
			state = State.RELEASE_TO_REFRESH;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// Read before the children see the event, so onInterceptTouchEvent and onTouchEvent work
		// with the content's position for this event.
		position = getCurrentPosition();
		// The detector sees every event, even those a child consumes, so pullDirection is already
		// set when interception is decided.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves are consumed but ignored, so the scroll stays where
			// startRefreshing put it.
			if (state != State.REFRESHING) {
				// 判断向下拉动并且当前位置在顶部
				if (pullDirection == PULL_DOWN && mode.canPullDown() && pullingDown) {
					
					final int historySize = ev.getHistorySize();
					if (historySize == 0) {
						// Distance from the down point, capped at zero or less and divided by
						// dragFactor. For example, down at y 100, now at y 300, factor 2:
						// min(-200, 0) / 2 = -100, so scrollY -100 shows the header.
						float max = Math.min(touchStartY - ev.getY(), 0) / dragFactor;
						final int distance = Math.round(max);
						
						// From any other state, a pull within the header height enters
						// PULL_TO_REFRESH; only from PULL_TO_REFRESH does passing that height
						// enter RELEASE_TO_REFRESH. With an 80 px header, -100 turns
						// release-ready, and coming back to -60 returns to PULL_TO_REFRESH.
						if (state != State.PULL_TO_REFRESH && headerLayout.measuredHeight >= Math.abs(distance)) {
							setPullToRefreshState();
						} else if (state == State.PULL_TO_REFRESH && headerLayout.measuredHeight < Math.abs(distance)) {
							setReleaseToRefreshState();
						}
						scrollTo(0, distance);
					} else {
						// Batched moves are replayed sample by sample, so a threshold crossing
						// inside the batch still changes the state.
						for (int i = 0; i < historySize; ++i) {
							float max = Math.min(touchStartY - ev.getHistoricalY(i), 0) / dragFactor;
							final int distance = Math.round(max);
							
							if (state != State.PULL_TO_REFRESH && headerLayout.measuredHeight >= Math.abs(distance)) {
								setPullToRefreshState();
							} else if (state == State.PULL_TO_REFRESH && headerLayout.measuredHeight < Math.abs(distance)) {
								setReleaseToRefreshState();
							}
							
							scrollTo(0, distance);
						}
					}
					// 判断向上拉动并且当前位置在底部
				} else if (pullDirection == PULL_UP && mode.canPullUp() && pullingUp) {
					final int historySize = ev.getHistorySize();
					
					if (historySize == 0) {
						// Mirror of the pull-down case: the distance is zero or more, and a
						// positive scrollY shows the footer.
						float max = Math.max(touchStartY - ev.getY(), 0) / dragFactor;
						final int distance = Math.round(max);
						
						if (state != State.PULL_TO_REFRESH && footerLayout.measuredHeight >= Math.abs(distance)) {
							setPullToRefreshState();
						} else if (state == State.PULL_TO_REFRESH && footerLayout.measuredHeight < Math.abs(distance)) {
							setReleaseToRefreshState();
						}
						scrollTo(0, distance);
					} else {
						for (int i = 0; i < historySize; ++i) {
							float max = Math.max(touchStartY - ev.getHistoricalY(i), 0) / dragFactor;
							final int distance = Math.round(max);
							
							if (state != State.PULL_TO_REFRESH && footerLayout.measuredHeight >= Math.abs(distance)) {
								setPullToRefreshState();
							} else if (state == State.PULL_TO_REFRESH && footerLayout.measuredHeight < Math.abs(distance)) {
								setReleaseToRefreshState();
							}
							scrollTo(0, distance);
						}
					}
				} else {
					// Any other move, such as one with no decided direction or on a side the mode
					// does not allow, scrolls back and resets.
					resetState();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Each gesture ends by clearing pullDirection and returning the velocity tracker;
			// onInterceptTouchEvent obtains a new tracker next time.
			pullDirection = 0;
			
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			if (state != State.REFRESHING) {
				resetState();
			}
			break;
		case MotionEvent.ACTION_UP:
			pullDirection = 0;
			
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			if (state != State.REFRESHING) {
				switch (state) {
				case PULL_TO_REFRESH:
				case RESET:
					resetState();
					break;
				case RELEASE_TO_REFRESH:
					// 判断向下拉动并且当前位置在顶部
					if (mode.canPullDown() && position == CurrentPositionEnum.TOP) {
						if (pullDownListener != null) {
							// startRefreshing runs before the callback, so a listener that calls
							// onRefreshComplete straight away finds REFRESHING, and its reset
							// cancels the refresh scroll.
							startRefreshing();
							pullDownListener.onPullDown();
						}
						// 判断向上拉动并且当前位置在底部
					} else if (mode.canPullUp() && position == CurrentPositionEnum.BOTTOM) {
						if (pullUpListener != null) {
							startRefreshing();
							pullUpListener.onPullUp();
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		
		// Consumes every event that reaches here, so the gesture keeps coming to this view after
		// interception.
		return true;
	}
	
	/** 开始拉动：告诉 PullRefreshCallback，并拦截这次触摸 */
	private boolean startPull() {
		if (pullRefreshCallback != null) {
			pullRefreshCallback.onPullStart();
		}
		return true;
	}
	
	/**
	 * 在顶部或底部且纵向拉动时拦截触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// Every event passing through is tracked; the tracker is released only in onTouchEvent on
		// up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Origin for the drag distance in onTouchEvent, so travel before interception is
			// counted as well.
			touchStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			switch (position) {
			case TOP:
				pullingDown = true;
				pullingUp = false;
				// Velocities are in pixels per millisecond, capped at 100.
				velocityTracker.computeCurrentVelocity(1, 100);
				// Intercepts only when the detector has decided on a downward pull, and the
				// current movement is still downward and more vertical than horizontal.
				if (pullDirection == PULL_DOWN && velocityTracker.getYVelocity() > 0 && Math.abs(velocityTracker.getYVelocity()) > Math.abs(velocityTracker.getXVelocity())) {
					return startPull();
				}
				break;
			case BOTTOM:
				pullingUp = true;
				pullingDown = false;
				velocityTracker.computeCurrentVelocity(1, 100);
				// The same test for an upward pull at the bottom, where a negative Y velocity
				// means moving up.
				if (pullDirection == PULL_UP && velocityTracker.getYVelocity() < 0 && Math.abs(velocityTracker.getYVelocity()) > Math.abs(velocityTracker.getXVelocity())) {
					return startPull();
				}
				break;
			case MIDDLE:
				// In the middle both flags are cleared, so onTouchEvent resets instead of
				// scrolling.
				pullingDown = false;
				pullingUp = false;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		
		return false;
	}
	
	/**
	 * 在顶部向下拉动并释放后回调
	 */
	public interface OnPullDownListener {
		void onPullDown();
	}
	
	/**
	 * 在底部向上拉动并释放后回调
	 */
	public interface OnPullUpListener {
		void onPullUp();
	}
	
	/**
	 * 刷新状态变化时回调
	 */
	public interface OnStateChangeListener<V extends View> {
		void onStateChange(State state);
	}
	
	/**
	 * 创建只用来判断拉动方向的手势识别器，长按不参与
	 */
	static final class GestureDetectorBuilder {
		
		private final Context context;
		private final GestureDetector.OnGestureListener listener;
		
		GestureDetectorBuilder(final Context context, final GestureDetector.OnGestureListener listener) {
			this.context = context;
			this.listener = listener;
		}
		
		GestureDetector build() {
			final GestureDetector detector = new GestureDetector(context, listener);
			// With long press on, the detector stops reporting scrolls after a held press, and the
			// direction could then never be set.
			detector.setIsLongpressEnabled(false);
			return detector;
		}
	}
	
	/**
	 * Sets pullDirection from the whole drag since ACTION_DOWN: down or up once the vertical move
	 * passes scrollThreshold and exceeds the horizontal one; cleared on each new ACTION_DOWN.
	 */
	static final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		private final PullToRefreshBase<?> view;
		
		ScrollGestureListener(final PullToRefreshBase<?> view) {
			this.view = view;
		}
		
		@Override
		public boolean onDown(final MotionEvent e) {
			// Each ACTION_DOWN clears the direction, so a new gesture starts undecided.
			view.pullDirection = 0;
			return false;
		}
		
		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			// Measured from the down event over the whole drag. Example: down at (50, 100) and now
			// at (53, 115) gives 15 > 10 and 15 > 3, so the direction is PULL_DOWN.
			final float deltaY = e2.getY() - e1.getY();
			if (Math.abs(deltaY) > view.scrollThreshold && Math.abs(deltaY) > Math.abs(e2.getX() - e1.getX())) {
				// Re-evaluated on every scroll, so moving back above the down point by more than
				// the threshold turns the direction into PULL_UP.
				view.pullDirection = deltaY > 0 ? PULL_DOWN : PULL_UP;
			}
			return false;
		}
	}
	
	/**
	 * Scrolls the view from one scrollY to another over smoothScrollDuration with
	 * scrollInterpolator, posting itself each frame until it arrives or stop() is called.
	 */
	static final class ScrollRunnable implements Runnable {
		
		private static final int FRAME_DELAY = 16;
		
		private final PullToRefreshBase<?> view;
		private final int scrollFrom;
		private final int scrollTo;
		private boolean running = true;
		private long startTime = -1;
		private int currentY;
		
		ScrollRunnable(final PullToRefreshBase<?> view, final int scrollFrom, final int scrollTo) {
			this.view = view;
			this.scrollFrom = scrollFrom;
			this.scrollTo = scrollTo;
			this.currentY = scrollFrom;
		}
		
		@Override
		public void run() {
			// The first frame only records the start time, so the scroll begins on the next frame.
			if (startTime == -1) {
				startTime = SystemClock.uptimeMillis();
			} else {
				final float elapsed = SystemClock.uptimeMillis() - startTime;
				final float fraction = Math.min(elapsed / view.smoothScrollDuration, 1.0F);
				// With the default DecelerateInterpolator, from -80 to 0 at 100 ms of 200:
				// fraction 0.5 maps to 0.75, delta is round(-80 × 0.75) = -60, so currentY is -20.
				final int delta = Math.round((scrollFrom - scrollTo) * view.scrollInterpolator.getInterpolation(fraction));
				currentY = scrollFrom - delta;
				view.scrollTo(0, currentY);
			}
			
			// The default interpolator gives 1 at fraction 1, so currentY lands exactly on
			// scrollTo and reposting stops.
			if (running && currentY != scrollTo) {
				view.postDelayed(this, FRAME_DELAY);
			}
		}
		
		void stop() {
			// Clearing running stops a run in progress from reposting, and removeCallbacks drops a
			// frame that is already queued.
			running = false;
			view.removeCallbacks(this);
		}
	}
}
