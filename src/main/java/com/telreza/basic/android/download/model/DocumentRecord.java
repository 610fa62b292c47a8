/*
 * Mutable record of one download, shared by the queue, its worker thread and the store. The STATE_
 * constants give its life cycle, from waiting through downloading to finished or failed.
 */
package com.telreza.basic.android.download.model;

/**
 * 一条下载记录：下载什么、存到哪里、进度和状态；完成的记录存在 {@link DocumentRecordStore} 里
 */
public class DocumentRecord implements Cloneable {
	public static final int STATE_WAITING = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_FAILED = 3;

	/** 记录的唯一键，如 "8_12"（文献12）、"0_5"（试卷5） */
	public String recordKey;
	/** 应用类型：8 医学文献，4 试卷，其他为离线数据的类型 */
	public int appType;
	/** 文献的id，离线数据为 -1 */
	public int appId;
	public int cateType;
	/** 文献类型：2 为单篇文献，其他为文章集 */
	public int docType;
	public int sort;
	public String title;
	public String displayName;
	public String description;
	public String iconUrl;
	/** 文献的发布时间（秒） */
	public long time;
	public String downloadUrl;
	/** 保存的目录（以分隔符结尾）和文件名 */
	public String saveDir;
	public String fileName;
	/** 下载完成后文件的完整路径 */
	public String localPath;
	/**
	 * Expected size in bytes, taken from Content-Length when the server sends one; while it is 0,
	 * percent is not updated.
	 */
	public long fileSize;
	public long downloadedSize;
	/** 进度，0 到 100 */
	public double percent;
	/** 加入下载的时间（秒） */
	public long createTime;
	/** 数据的版本，yyyyMMddHHmmss */
	public long dateCode;
	public String remark;
	public int state;

	/** 此刻的副本：进度回调报的是回调时的进度 */
	public DocumentRecord copy() {
		try {
			// A shallow clone is enough because every field is a primitive or an immutable String.
			return (DocumentRecord) clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable, so it is raised as an error
			// instead of being declared.
			throw new AssertionError(e);
		}
	}
}
