/*
 * A vertical letter index drawn as a column of equal-height rows. A touch or drag maps the y
 * coordinate to a row and reports the nearest letter at or above it that has an entry in
 * letterPositions. The list can also move the highlight through setCurrentIndex. setIndexes
 * replaces the default "#" and A to Z column with the given sections and their position map. The
 * background is shaded only while a finger is down.
 */
package com.telreza.basic.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public class ListIndexSideBar extends View {
	LetterSelectListener listener;
	List<String> sections = null;
	/**
	 * Starts empty, so before setIndexes no touch reaches the listener, because selectLetter needs
	 * a key in this map.
	 */
	HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
	public String[] letters = new String[] { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };
	private boolean touching = false;
	/**
	 * Highlighted row, or -1 for none. currentPosition holds the last section index given to
	 * setCurrentIndex and is used to skip repeated calls.
	 */
	int selectedIndex = -1;
	int currentPosition = -1;
	Paint textPaint = new Paint();
	Paint highlightPaint = new Paint();
	float letterWidth = 0;
	float letterHeight = 0;
	float textSize = 0;

	public ListIndexSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	public ListIndexSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public ListIndexSideBar(Context context) {
		super(context);
		initPaints(context);
	}

	private void initPaints(Context context) {

		highlightPaint.setColor(Color.parseColor("#3EA957"));

		// Measured before any text size is set, so letterWidth and letterHeight follow the paint's
		// default size, not textSize.
		letterWidth = textPaint.measureText("#");
		Rect bounds = new Rect();
		textPaint.getTextBounds("#", 0, 1, bounds);
		letterHeight = bounds.height();

		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// 13 scaled pixels, rounded. Example: scaledDensity 2.0 gives 26.5, which is cast down to
		// 26.
		textSize = (int) (13 * scale + 0.5f);
	}

	/**
	 * Walks upward from the touched row to the first letter present in letterPositions. Example:
	 * row 5 has no entry and row 4 has one, so row 4 is reported. An index outside the array, or
	 * no entry at or above it, reports nothing and keeps selectedIndex.
	 */
	private void selectLetter(LetterSelectListener listener, int selectedIndex) {

		for (int i = selectedIndex; i >= 0 && i < letters.length; i--) {
			if (letterPositions.containsKey(letters[i])) {
				listener.onLetterSelected(letters[i]);
				this.selectedIndex = i;
				invalidate();
				return;
			}
		}
	}

	public final void setCurrentIndex(int position) {
		// Needs setIndexes called first, since sections is null until then; repeated or
		// out-of-range positions are ignored.
		if (currentPosition == position || position >= sections.size())
			return;

		currentPosition = position; 
		String currentLetter = sections.get(position);

		// After setIndexes, letters holds the same entries as sections, so the search normally
		// matches at position itself.
		for (int i = position; i < letters.length; i++) {
			if (currentLetter.equals(letters[i])) {
				selectedIndex = i;
				invalidate();
				return;
			}
		}
	}

	public final void setLetterSelectListener(LetterSelectListener listener) {
		this.listener = listener;
	}

	public final void setIndexes(List<String> sections,
			HashMap<String, Integer> letterPositions) {

		this.letterPositions = letterPositions;
		this.sections = sections;

		// The column is rebuilt from sections, so the row count follows the number of sections.
		letters = new String[sections.size()];
		sections.toArray(letters);

		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex;
		final LetterSelectListener listener = this.listener;
		// Example: height 540, 27 letters, y 100 gives (int)(100 / 540 * 27) = 5, which is "E".
		// Touches above or below the view give indexes that select nothing.
		final int newSelectedIndex = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (action == MotionEvent.ACTION_DOWN)
				touching = true;

			if (oldSelectedIndex != newSelectedIndex) {
				if (listener != null) {
					selectLetter(listener, newSelectedIndex);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			invalidate();
			break;
		default:
			break;
		}

		// Consuming every event keeps the whole gesture, including moves and the final up, coming
		// to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (touching)
			canvas.drawColor(Color.parseColor("#E6E6E6"));

		int height = getHeight();
		int width = getWidth();
		int count = letters.length;

		if (count != 0) {
			int padding = 0;
			// Integer division spreads the rows evenly, and each baseline sits at the middle of
			// its row. The highlight box is three letter widths wide, centred on the column.
			int singleHeight = (height - padding) / count;
			float highlightLeft = (width - letterWidth) / 2 - letterWidth;
			float highlightRight = highlightLeft + letterWidth * 3;
			int halfSingleHeight = singleHeight >> 1;

			for (int i = 0; i < count; i++) {
				textPaint.setFakeBoldText(true);
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(this.textSize);
				textPaint.setColor(Color.parseColor("#6a737d"));

				String chars = letters[i];
				float xpos = (width - textPaint.measureText(chars)) / 2;
				float ypos = halfSingleHeight + singleHeight * i;

				if (i == selectedIndex) {
					textPaint.setColor(Color.WHITE);
					// The highlight spans from one and a half letter heights plus 6 px above the
					// baseline down to half a letter height below it.
					canvas.drawRect(highlightLeft, ypos - letterHeight - 6 - letterHeight / 2,
							highlightRight, ypos + letterHeight / 2,
							highlightPaint);
				}

				canvas.drawText(chars, xpos, ypos, textPaint);
				// The paint is reset after each row, which is why its style and colour are set
				// again at the top of the loop.
				textPaint.reset();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
