package com.telreza.basic.android.bean;

/**
 * 发表页面里添加的一张图片
 */
public class PicItem {
	/** 图片文件的路径 */
	public String bigPicPath;
	/** 图片的说明（编辑图片时填写的文字） */
	public String centerPicPath;
	/** 上传状态：0 失败，1 已上传，2 上传中 */
	public int uploadState;
	/** 上传后服务器返回的数据 */
	public String url;
	/** 上传后图片的id，发表时提交 */
	public String id;
}
