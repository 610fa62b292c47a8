package com.telreza.basic.android.download.listener;

import com.telreza.basic.android.download.model.DocumentRecord;

import java.util.List;

/**
 * 下载进度的回调（在主线程），由 {@link com.telreza.basic.android.core.AppConfig#register(DownloadListener)} 注册
 */
public interface DownloadListener {
	/** 一条下载的进度或状态变了 */
	void onItemUpdated(DocumentRecord document);

	/** 下载队列变了（加入、完成或失败） */
	void onListUpdated(List<DocumentRecord> dataList);
}
