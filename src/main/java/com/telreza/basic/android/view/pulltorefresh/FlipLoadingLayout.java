/*
 * Draws one pull-to-refresh indicator, an arrow, a progress bar, a title and an optional subtitle
 * inflated from a layout resource, set up either as a header with a down arrow or as a footer with
 * an up arrow. The owner calls releaseToRefresh, pullToRefresh, refreshing and resetView as the
 * drag changes. The arrow flips up when the pull is ready to release and flips back down when it
 * falls short, and it is replaced by the progress bar while refreshing. Only pullToRefresh reads
 * the state field, so that the flip-down plays only after an upward flip.
 */
package com.telreza.basic.android.view.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;

public final class FlipLoadingLayout extends LinearLayout {
	
	public enum FlipLoadingLayoutMode {
		
		HEADER,

		FOOTER;
		
	}
	
	public enum State {
		
		RESET,

		PULL_TO_REFRESH,

		RELEASE_TO_REFRESH,

		REFRESHING;
		
	}
	
	private Interpolator interpolator = new LinearInterpolator();
	/**
	 * Length of each arrow flip in milliseconds.
	 */
	private int duration = 250;
	
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	
	private FlipLoadingLayoutMode mode;
	private State state = State.RESET;
	
	private TextView titleText;
	private TextView subtitleText;
    private ImageView arrowImage;
	private ProgressBar progressBar;
	
	public FlipLoadingLayout(final Context context, final FlipLoadingLayoutMode mode) {
		super(context);
		
		this.mode = mode;
		
		// Turns the arrow half a turn about its own centre; setFillAfter keeps it flipped after
		// the animation ends instead of snapping back.
		flipUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(interpolator);
		flipUpAnimation.setDuration(duration);
		flipUpAnimation.setFillAfter(true);
		
		// Starts from the upside-down pose that flipUpAnimation leaves and turns back to upright,
		// so the two flips chain without a jump.
		flipDownAnimation = new RotateAnimation(- 180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(interpolator);
		flipDownAnimation.setDuration(duration);
		flipDownAnimation.setFillAfter(true);
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching, so the root gets params from this LinearLayout and the XML
		// and is added once below.
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.pull_to_refresh_list_loading_layout, this, false);
		
		this.arrowImage = (ImageView) layout.findViewById(R.id.fliploading_image);
		this.progressBar = (ProgressBar) layout.findViewById(R.id.fliploading_progress);
		this.titleText = (TextView) layout.findViewById(R.id.fliploading_text);
		this.subtitleText = (TextView) layout.findViewById(R.id.fliploading_subtext);
		
		switch (this.mode) {
		case FOOTER:
			this.arrowImage.setImageResource(R.drawable.fliploading_up_arrow);
			this.titleText.setText(R.string.pull_to_refresh_pull_up_tips_more);
			break;
		case HEADER:
			this.arrowImage.setImageResource(R.drawable.fliploading_down_arrow);
			this.titleText.setText(R.string.pull_to_refresh_pull_down_tips);
			break;
		default:
			break;
		}
		
		addView(layout);
		
	}
	
	/**
	 * Returns to the idle look: arrow visible and unrotated, its drawable set again (refreshing
	 * clears it) and the mode's default title. The state field is left as it was.
	 */
	public final void resetView() {
		this.arrowImage.setVisibility(VISIBLE);
		this.progressBar.setVisibility(GONE);
		this.arrowImage.clearAnimation();
		
		switch (this.mode) {
		case FOOTER:
			this.arrowImage.setImageResource(R.drawable.fliploading_up_arrow);
			this.titleText.setText(R.string.pull_to_refresh_pull_up_tips_more);
			break;
		case HEADER:
			this.arrowImage.setImageResource(R.drawable.fliploading_down_arrow);
			this.titleText.setText(R.string.pull_to_refresh_pull_down_tips);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null text hides the subtitle, and any other text shows it.
	 */
	public final void setSubText(final CharSequence text) {
		if (text == null) {
			subtitleText.setVisibility(GONE);
			return;
		}
		
		this.subtitleText.setVisibility(VISIBLE);
		this.subtitleText.setText(text);
	}
	
	/**
	 * Resets the look first, which also cancels any flip. Only when coming back from release-ready
	 * does it record the new state and play the flip-down; otherwise the state is unchanged.
	 */
	public final void pullToRefresh() {
		resetView();
		
		if (this.state == State.RELEASE_TO_REFRESH) {
			this.state = State.PULL_TO_REFRESH;
			
			this.arrowImage.clearAnimation();
			this.arrowImage.startAnimation(flipDownAnimation);
		}
	}
	
	/**
	 * Clearing the animation first makes the flip restart from upright on each call.
	 */
	public final void releaseToRefresh() {
		this.state = State.RELEASE_TO_REFRESH;
		
		this.arrowImage.setVisibility(VISIBLE);
		this.progressBar.setVisibility(GONE);
		
		this.titleText.setText(R.string.pull_to_refresh_release_tips);
		
		this.arrowImage.clearAnimation();
		this.arrowImage.startAnimation(flipUpAnimation);
	}
	
	/**
	 * Hides the arrow and drops its drawable; resetView sets the drawable again from the mode.
	 */
	public final void refreshing() {
		this.state = State.REFRESHING;
		
		this.arrowImage.setVisibility(GONE);
		this.arrowImage.setImageDrawable(null);
		this.progressBar.setVisibility(VISIBLE);
		
		this.titleText.setText(R.string.pull_to_refresh_refreshing_tips);
		
	}
	
	// 测量后的高度与内边距，由创建者在测量后赋值
	public int measuredHeight, paddingLeft, paddingRight, paddingBottom, paddingTop;
}
