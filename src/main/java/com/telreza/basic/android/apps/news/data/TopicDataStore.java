/*
 * Eagerly created singleton with no state of its own; getInstance always returns the same object.
 */
package com.telreza.basic.android.apps.news.data;

/**
 * 话题数据：解析话题前取得的单例
 */
public class TopicDataStore {
	private static final TopicDataStore instance = new TopicDataStore();

	public static TopicDataStore getInstance() {
		return instance;
	}
}
