package com.telreza.basic.android.util.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The guide pages: a ScrollLayout that opens on the first page and reports a tap with the
 * number of the page it was on.
 */
public class WaderScrollLayout extends ScrollLayout {

	public interface OnClick {
		void doAction(int which);
	}

	private OnClick onClick;

	public WaderScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Overrides the superclass's screen 1 before the first measure scrolls to it.
		curScreen = 0;
	}

	public void setOnClick(OnClick onClick) {
		this.onClick = onClick;
	}

	@Override
	protected void onTap() {
		if (onClick != null) {
			// A tap snaps back to curScreen, so this is the page that was tapped.
			onClick.doAction(getCurScreen());
		}
	}
}
