/*
 * Callback receiving the index letter the user picked, as a string.
 */
package com.telreza.basic.android.view;

/**
 * 索引栏选中字母的监听
 */
public interface LetterSelectListener {

	void onLetterSelected(String letter);
}
