/* Stand-in for the in-house struct2 library's screen helper: the display size in pixels. */
package com.jky.struct2.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public int screenWidth;
    public int screenHeight;
    /** Same as screenWidth. */
    public int width;
    /** Same as screenHeight. */
    public int height;

    private ScreenUtils(DisplayMetrics dm) {
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        width = screenWidth;
        height = screenHeight;
    }

    public static ScreenUtils getInstance(Activity activity) {
        DisplayMetrics dm = activity != null
                ? activity.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return new ScreenUtils(dm);
    }
}
