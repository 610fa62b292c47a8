/*
 * Observes one ZoomState at a time: setZoomState moves the registration, each notification calls
 * invalidate, and onDraw rebuilds the destination rectangle from bitmap size, view size, zoom and
 * pan.
 */
package com.telreza.basic.android.ui.bbs.picview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telreza.basic.android.util.MyGallery;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws the picture fitted to the view, scaled by the ZoomState's zoom around its pan point, and
 * redraws when the state changes. While zoomed in, it keeps its drags from the gallery.
 */
public class ImageZoomView extends View implements Observer {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF dst = new RectF();
	private Bitmap bitmap;
	private ZoomState state;
	private MyGallery gallery;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Dropping the old registration stops a replaced state from still repainting this view.
		if (this.state != null) {
			this.state.deleteObserver(this);
		}
		this.state = state;
		state.addObserver(this);
		invalidate();
	}

	public void setMyGallery(MyGallery gallery) {
		this.gallery = gallery;
	}

	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gallery != null && state != null && state.getZoom() > 1f) {
			// Stops the gallery from taking the drag as a page swipe while zoomed in; at zoom 1 or
			// below it may still intercept.
			gallery.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// There is nothing to draw before a picture and a state are set, or before layout gives
		// the view a size.
		if (bitmap == null || state == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The fit scale keeps the whole picture visible: a 960x640 bitmap in a 480x800 view gives
		// min(0.5, 1.25) = 0.5, so it draws at 480x320 at zoom 1.
		float fit = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		float w = bitmap.getWidth() * fit * state.getZoom();
		float h = bitmap.getHeight() * fit * state.getZoom();
		// Pan is the fraction of the drawn picture placed at the view centre: with w = 480 in a
		// 480-wide view, panX 0.5 gives left 0 and panX 0.25 gives left 120.
		float left = getWidth() / 2f - state.getPanX() * w;
		float top = getHeight() / 2f - state.getPanY() * h;
		dst.set(left, top, left + w, top + h);
		canvas.drawBitmap(bitmap, null, dst, paint);
	}
}
