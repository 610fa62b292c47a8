/*
 * Holds one picture of an image set: the full and thumbnail URLs, a caption and an optional
 * already-loaded bitmap, with setters for the URL and the bitmap.
 */
package com.telreza.basic.android.apps.news.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图集对象
 */
public class ImageBean implements Parcelable {
	public String imageUrl;
	public String thumbUrl;
	public String description;
	/** 已加载的图片（论坛客户端的新闻图集） */
	public Bitmap bitmap;

	public void setImgUrl(String imgUrl) {
		this.imageUrl = imgUrl;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
