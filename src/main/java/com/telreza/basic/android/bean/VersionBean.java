/*
 * Serializable holder for the latest release data read from the server; every field is text,
 * including the version number.
 */
package com.telreza.basic.android.bean;

import java.io.Serializable;

/**
 * 服务器上的最新版本
 */
public class VersionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 版本号，如 6.1 */
	public String version_code;
	/** 更新说明 */
	public String version_msg;
	/** 安装包的下载地址 */
	public String download_url;
	/** 安装包的文件名 */
	public String apk_name;
}
