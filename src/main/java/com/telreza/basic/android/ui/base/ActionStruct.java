/*
 * Wraps one array of labels, stored exactly as the constructor receives it.
 */
package com.telreza.basic.android.ui.base;

public class ActionStruct {
	
	/**
	 * 标题
	 */
	public String [] label;

	public ActionStruct(String[] label) {
		this.label = label;
	}
}
