/*
 * A forum thread type that can be passed in a Parcel, for example inside an Intent. writeToParcel
 * and CREATOR must handle the fields in the same order, typeId then name. A new field must be
 * added at the same place in both, or the values will be read into the wrong fields.
 */
package com.telreza.basic.android.apps.luntan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版块的主题分类
 */
public class ThreadtypeBean implements Parcelable {
	public String typeId;
	public String name;

	public ThreadtypeBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeId);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<ThreadtypeBean> CREATOR = new Parcelable.Creator<ThreadtypeBean>() {
		@Override
		public ThreadtypeBean createFromParcel(Parcel source) {
			ThreadtypeBean bean = new ThreadtypeBean();
			bean.typeId = source.readString();
			bean.name = source.readString();
			return bean;
		}

		@Override
		public ThreadtypeBean[] newArray(int size) {
			return new ThreadtypeBean[size];
		}
	};
}
