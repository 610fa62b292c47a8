/*
 * Decodes image bytes twice: first only the bounds, then the pixels at a reduced sample size.
 */
package com.telreza.basic.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传前缩小图片
 */
public class ImageUtil_01 {

	/**
	 * 按宽度缩小图片：widthRatio为原宽度与width之比（向上取整，至少为1），bmp为按此比例缩小的图片；
	 * 数据不是图片时返回null
	 */
	public static Map<String, Object> getSizedBitmap(int width, byte[] data) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		// Decoding the bounds of unreadable data leaves outWidth non-positive, so such data
		// returns null before the full decode.
		if (bounds.outWidth <= 0) {
			return null;
		}
		// Ceiling division: an outWidth of 1000 and a width of 480 give (1000 + 479) / 480 = 3;
		// images narrower than width give 1.
		int ratio = Math.max(1, (bounds.outWidth + width - 1) / width);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = ratio;
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bmp == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("widthRatio", ratio);
		map.put("bmp", bmp);
		return map;
	}
}
