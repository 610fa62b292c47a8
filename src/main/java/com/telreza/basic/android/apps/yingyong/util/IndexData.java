/*
 * Holds items indexed by initial letter. The caller sorts items with this comparator, then calls
 * buildIndex to stamp each item's bucket, then buildLetters to list the buckets in order with the
 * position of each bucket's first item.
 */
package com.telreza.basic.android.apps.yingyong.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按首字母索引的条目列表：排序后 buildIndex 定出每条的索引字母，buildLetters 列出字母及其首条的位置
 */
public class IndexData implements Comparator<IndexData.Item> {

	/** 一个条目：id 是打开内容用的键，letter 是标题的拼音首字母 */
	public static class Item {
		public String id;
		public String title;
		public String letter;
		public String index;
	}

	public List<Item> items = new ArrayList<Item>();
	public List<String> letters = new ArrayList<String>();
	public HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

	/** A 到 Z 之外的条目归到 "#" */
	static String indexOf(Item item) {
		// A null or empty letter maps to '#', and any other value is upper-cased, so "b..." gives
		// "B" while "3..." gives "#".
		char c = item.letter == null || item.letter.length() == 0 ? '#' : Character.toUpperCase(item.letter.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public int compare(Item lhs, Item rhs) {
		int result = indexOf(lhs).compareTo(indexOf(rhs));
		// Within one bucket, items fall back to a case-insensitive comparison of letter; a null
		// letter compares as the text "null".
		return result != 0 ? result : String.valueOf(lhs.letter).compareToIgnoreCase(String.valueOf(rhs.letter));
	}

	public void buildIndex() {
		for (Item item : items) {
			item.index = indexOf(item);
		}
	}

	/**
	 * This depends on buildIndex having run and on items being sorted, so that each bucket is
	 * contiguous. For example, indexes B, B, D give letters [B, D] with B→0 and D→2.
	 */
	public void buildLetters() {
		letters.clear();
		letterPositions.clear();
		for (int i = 0; i < items.size(); i++) {
			String index = items.get(i).index;
			if (!letterPositions.containsKey(index)) {
				letters.add(index);
				letterPositions.put(index, i);
			}
		}
	}
}
