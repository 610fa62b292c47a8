/*
 * Describes one downloadable item and turns it into a DocumentRecord for the download layer. The
 * local path, the record key and the record's appId all follow one rule. Items of type
 * TYPE_DOCUMENT are identified by type and id. Any other type is identified by type alone, with -1
 * in place of the id, so each such type maps to a single file and a single record.
 */
package com.telreza.basic.android.apps.download.bean;

import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.util.AppUtils;

import java.io.File;

/**
 * 可下载的一项：离线数据或文献商城里的一份文献
 */
public class DownloadDocument {
	/** 医学文献的类型，其他值为离线数据的类型 */
	public static final int TYPE_DOCUMENT = 8;

	public int id;
	public int type;
	/** 文献类型：2 为单篇文献，其他为文章集 */
	public int docType;
	public String title;
	public String description;
	public String iconUrl;
	/** 发布时间（秒） */
	public long time;
	/** 文件大小（字节） */
	public long size;
	/** 价格（爱医豆），0 为免费 */
	public int price;
	/** 数据的版本，yyyyMMddHHmmss */
	public long version;
	/** 是否已买过 */
	public boolean bought;

	/** 下载后文件的路径：文献为 zlzs_applica_8_<id>.db，离线数据为 zlzs_applica_<type>.db */
	public String getLocalPath() {
		return AppUtils.getDbPath(type, type == TYPE_DOCUMENT ? id : -1);
	}

	/** 下载记录的键，与 DocumentRecord.recordKey 相同 */
	public String getRecordKey() {
		// Example: type 8 with id 42 gives "8_42", while type 3 gives "3_-1" whatever its id is.
		return type + "_" + (type == TYPE_DOCUMENT ? id : -1);
	}

	/** 从 url 下载本项的记录 */
	public DocumentRecord toRecord(String url) {
		DocumentRecord record = new DocumentRecord();
		File file = new File(getLocalPath());
		record.recordKey = getRecordKey();
		record.appType = type;
		record.appId = type == TYPE_DOCUMENT ? id : -1;
		record.cateType = type;
		record.docType = docType;
		record.title = title;
		record.displayName = title;
		record.description = description;
		record.iconUrl = iconUrl;
		record.time = time;
		record.fileSize = size;
		record.dateCode = version;
		// saveDir is the parent directory with a trailing separator. It is split from the same
		// path as fileName.
		record.saveDir = file.getParent() + File.separator;
		record.fileName = file.getName();
		record.downloadUrl = url;
		// createTime is in seconds, the same unit as time.
		record.createTime = System.currentTimeMillis() / 1000;
		record.remark = "";
		return record;
	}
}
