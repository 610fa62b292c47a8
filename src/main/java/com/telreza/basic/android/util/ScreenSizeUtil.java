/*
 * Maps a resolution to a size bucket from 0 to 7.
 */
package com.telreza.basic.android.util;

/**
 * 按屏幕分辨率分档，选用对应大小的图片
 */
public class ScreenSizeUtil {

	/**
	 * 0: 240x320，1: 320x480，2: 高不足800，3: 480x800，4: 高不足960，5: 高不足960且宽540以上，
	 * 6: 540x960，7: 720x1280及以上
	 */
	public static int getScreenType(int width, int height) {
		// Using the longer side as the height makes the result the same in portrait and landscape.
		// For example, 1920x1080 gives 7, and 480x854 gives 4 because 854 < 960 and 480 < 540.
		int h = Math.max(width, height);
		int w = Math.min(width, height);
		if (h <= 320) {
			return 0;
		} else if (h <= 480) {
			return 1;
		} else if (h < 800) {
			return 2;
		} else if (h == 800) {
			return 3;
		} else if (h < 960) {
			return w >= 540 ? 5 : 4;
		} else if (h < 1280) {
			return 6;
		}
		return 7;
	}
}
