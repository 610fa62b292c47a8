/*
 * A plain holder with public mutable fields and no checks on either value.
 */
package com.telreza.basic.android.util;

/**
 * 图片列表中的一项：图片附件地址和所属主题
 */
public class ImageSource {
	public String url;
	public String tid;

	public ImageSource(String url, String tid) {
		this.url = url;
		this.tid = tid;
	}
}
