/*
 * Decodes an image file at a reduced size to limit memory.
 */
package com.telreza.basic.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片的解码
 */
public class BitmapUtil {

	/**
	 * 解码图片文件，按2的倍数缩小到不超过width x height
	 *
	 * @return 图片，文件不存在或不是图片时为null
	 */
	public static Bitmap decodeFile(int width, int height, String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass reads the image size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample doubles while either side exceeds its limit: 3000x2000 with limits 800x600
		// goes 1, 2, 4 and decodes at 750x500; a limit of 0 or less ignores that side.
		while ((width > 0 && options.outWidth / sample > width) || (height > 0 && options.outHeight / sample > height)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
