package com.telreza.basic.android.ui.bbs.picview;

import java.util.Observable;

/**
 * Zoom and pan of the picture viewer, shared by its views: zoom 1 fits the picture, pan 0.5/0.5
 * puts its centre in the middle of the view.
 */
public class ZoomState extends Observable {

	private float zoom = 1f;
	private float panX = 0.5f;
	private float panY = 0.5f;

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		// setChanged only marks the state. Observers run on the next notifyObservers, so several
		// setters followed by one notify redraw once.
		setChanged();
	}

	public float getPanX() {
		return panX;
	}

	public void setPanX(float panX) {
		this.panX = panX;
		setChanged();
	}

	public float getPanY() {
		return panY;
	}

	public void setPanY(float panY) {
		this.panY = panY;
		setChanged();
	}
}
