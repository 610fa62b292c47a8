/*
 * Looks the img source up in LogicFace.faceList; a known face code yields that face's drawable as
 * a square 24 dp image, and an unknown source returns null.
 */
package com.telreza.basic.android.ui.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.face.FaceGridInfo;

/**
 * Html.fromHtml的图片获取：src为表情代码时给出表情图片，按文字大小显示；其他图片不显示
 */
public class MyImageGetter implements Html.ImageGetter {

	private final Activity activity;

	public MyImageGetter(Activity activity) {
		this.activity = activity;
	}

	public Drawable getDrawable(String source) {
		FaceGridInfo face = LogicFace.faceList.get(source);
		if (face == null) {
			return null;
		}
		Drawable drawable = activity.getResources().getDrawable(face.getFaceImage());
		// Converts 24 dp to pixels: a density of 1.5 gives 36, so the bounds become 0,0,36,36;
		// without bounds the drawable would have no size.
		int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
