package com.telreza.basic.android;

/**
 * 自定义控件读取的属性组
 */
public final class StyleableIds {
	/** NumberPicker：第0项为每行的高度 */
	public static final int[] NUMBER_PICKER = R.styleable.NumberPicker;
}
