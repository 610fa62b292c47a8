/*
 * Plain holder that ResponseParser.parse fills from one server reply.
 */
package com.telreza.basic.android.base;

/**
 * 服务器返回的状态：code为200时成功，data为返回的数据，否则message为错误信息
 */
public class RequestError {
	public int code;
	public String message;
	public String data;
}
