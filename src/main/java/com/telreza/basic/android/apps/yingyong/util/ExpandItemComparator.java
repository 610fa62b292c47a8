/*
 * Orders ExpandItem by parentId, and then by fid among items with the same parent.
 */
package com.telreza.basic.android.apps.yingyong.util;

import com.telreza.basic.android.apps.yingyong.bean.ExpandItem;

import java.util.Comparator;

/**
 * 分类的顺序：先一级分类（parentId 为 0），再按父分类排的子分类，同级按 fid
 */
public class ExpandItemComparator implements Comparator<ExpandItem> {

	@Override
	public int compare(ExpandItem lhs, ExpandItem rhs) {
		if (lhs.parentId != rhs.parentId) {
			// Comparing with < instead of subtracting keeps the result correct for values far
			// apart.
			return lhs.parentId < rhs.parentId ? -1 : 1;
		}
		return lhs.fid < rhs.fid ? -1 : (lhs.fid == rhs.fid ? 0 : 1);
	}
}
