/*
 * Single-method callback for clicks on controls inside list rows.
 */
package com.telreza.basic.android.util;

import android.view.View;

/**
 * 列表项内部控件的点击回调：view为被点击的控件，object为其数据，pos为列表位置
 */
public interface AdapterInnerViewClickListener {
	void doClickAction(View view, Object object, int pos);
}
