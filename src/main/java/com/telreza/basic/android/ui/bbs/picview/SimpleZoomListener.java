/*
 * Turns finger drags on a zoomed-in picture into pan changes on the shared ZoomState, then
 * notifies its observers so the views redraw.
 */
package com.telreza.basic.android.ui.bbs.picview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pans a zoomed-in picture with the finger; at zoom 1 or less it leaves the touch to the gallery.
 */
public class SimpleZoomListener implements View.OnTouchListener {

	private ZoomState state;
	private float x;
	private float y;

	public void setZoomState(ZoomState state) {
		this.state = state;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (state == null || state.getZoom() <= 1f) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag becomes a pan fraction: 96 px on a 480-wide view at zoom 2 gives dx 0.1,
			// and panX drops by that amount so the picture follows the finger.
			float dx = (event.getX() - x) / (v.getWidth() * state.getZoom());
			float dy = (event.getY() - y) / (v.getHeight() * state.getZoom());
			state.setPanX(state.getPanX() - dx);
			state.setPanY(state.getPanY() - dy);
			// notifyObservers fires only because the setters above called setChanged.
			state.notifyObservers();
			x = event.getX();
			y = event.getY();
			break;
		}
		return true;
	}
}
