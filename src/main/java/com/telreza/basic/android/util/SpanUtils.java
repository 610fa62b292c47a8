/*
 * Wraps text in a SpannableString with one color span. start and end must lie within the text,
 * with start not after end, or setSpan throws.
 */
package com.telreza.basic.android.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字中一段的着色
 */
public class SpanUtils {

	/** text 的 [start, end) 一段用 color 显示 */
	public static CharSequence colorSpan(String text, int start, int end, int color) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
