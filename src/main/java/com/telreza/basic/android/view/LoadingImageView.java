/*
 * An ImageView that overlays a loading indicator. A background drawable is centred in the view, an
 * optional foreground drawable is revealed from the bottom in proportion to a 0 to 100 progress,
 * and two centred text lines sit below the indicator. onMeasure places the indicator box from the
 * background's intrinsic size, so loadProgressBg must run before layout for the box to be
 * positioned. While not done, the background is drawn beneath the image. Once done, the background
 * and the clipped foreground are drawn on top. Progress can arrive as messages to the view's
 * handler.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telreza.basic.android.R;

import java.lang.ref.WeakReference;

public class LoadingImageView extends ImageView {

	private Drawable progressBg;
	private Drawable progressFg;
	private boolean progressDone;
	private int drawLeft;
	private int drawTop;
	private int drawRight;
	private int drawBottom;
	private String primaryText;
	private String secondaryText;
	private int primaryColor;
	private int primarySize;
	private int secondaryColor;
	private int secondarySize;
	private Resources resources;
	private Paint paint;
	private float density;
	private Handler handler;
	private int progress;
	private boolean showText;
	private int clipHeight;

	public LoadingImageView(Context context) {
		this(context, null);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new ProgressHandler(this);
		resources = getResources();
		// scaledDensity includes the user's font scale. dpToPx then turns 18 at a scale of 3.0
		// into (int)(54 + 0.5) = 54 px.
		density = resources.getDisplayMetrics().scaledDensity;
		paint = new Paint();
		paint.setAntiAlias(true);
		primaryColor = Color.rgb(203, 203, 203);
		primarySize = dpToPx(18);
		secondaryColor = Color.rgb(203, 203, 203);
		secondarySize = dpToPx(14);
	}

	private int dpToPx(float dp) {
		return (int) (dp * density + 0.5f);
	}

	public final void loadProgressBg() {
		progressBg = resources.getDrawable(R.drawable.ic_img_zoom_progress_bg);
		invalidate();
	}

	public final void setProgress(int progress, boolean done) {
		progressDone = done;
		// A progress outside 0 to 100 keeps the old value and skips the redraw, but the done flag
		// is still stored.
		if (progress >= 0 & progress <= 100) {
			this.progress = progress;
			invalidate();
		}
	}

	public final void loadProgressFg() {
		progressFg = resources.getDrawable(R.drawable.ic_img_zoom_progress_fg);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (progressBg != null && !progressDone) {
			progressBg.setBounds(drawLeft, drawTop, drawRight, drawBottom);
			progressBg.draw(canvas);
		}

		super.onDraw(canvas);

		if (!TextUtils.isEmpty(primaryText) && showText) {
			paint.setColor(primaryColor);
			paint.setTextSize(primarySize);
			float textWidth = paint.measureText(primaryText);
			// The primary line's baseline sits 10 px below the box plus its text size. The
			// secondary line sits 20 px below the box plus both text sizes.
			canvas.drawText(primaryText, this.getWidth() / 2 - textWidth / 2, drawBottom + 10
					+ primarySize, paint);
		}

		if (!TextUtils.isEmpty(secondaryText) && showText) {
			paint.setColor(secondaryColor);
			paint.setTextSize(secondarySize);
			float textWidth = paint.measureText(secondaryText);
			canvas.drawText(secondaryText, this.getWidth() / 2 - textWidth / 2, drawBottom
					+ 20 + primarySize + secondarySize, paint);
		}

		if (progressBg != null && progressDone) {
			progressBg.setBounds(drawLeft, drawTop, drawRight, drawBottom);
			progressBg.draw(canvas);
		}

		if (progressFg != null && progressDone) {
			// Example: foreground intrinsic height 100 and progress 40 give clipHeight 40, so only
			// the bottom 40 px of the foreground are shown.
			clipHeight = progressFg.getIntrinsicHeight() * progress / 100;
			canvas.clipRect(drawLeft, drawBottom - clipHeight, drawRight, drawBottom);
			progressFg.setBounds(drawLeft, drawTop, drawRight, drawBottom);
			progressFg.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a background drawable, the box keeps its earlier bounds, which start as all
		// zeros.
		if (progressBg != null) {
			drawLeft = this.getMeasuredWidth() / 2 - progressBg.getIntrinsicWidth() / 2;
			drawTop = this.getMeasuredHeight() / 2 - progressBg.getIntrinsicHeight() / 2;
			drawRight = this.getMeasuredWidth() / 2 + progressBg.getIntrinsicWidth() / 2;
			drawBottom = this.getMeasuredHeight() / 2 + progressBg.getIntrinsicHeight() / 2;
		}
	}

	/**
	 * Applies progress messages on the view's thread: arg1 is the progress (0 to 100), arg2 is 1
	 * when loading is done. Holds the view weakly so pending messages do not keep it alive.
	 */
	private static final class ProgressHandler extends Handler {

		private final WeakReference<LoadingImageView> viewRef;

		ProgressHandler(LoadingImageView view) {
			viewRef = new WeakReference<LoadingImageView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			LoadingImageView view = viewRef.get();
			if (view != null) {
				view.setProgress(msg.arg1, msg.arg2 == 1);
			}
		}
	}
}
