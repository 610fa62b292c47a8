package com.telreza.basic.android.bean;

/**
 * 可在编辑模式下选中的列表项
 */
public class SelectableItem {

	/** 是否被选中 */
	public boolean checked = false;
}
