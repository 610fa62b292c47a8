/* Stand-in for the in-house struct2 library's device helper: a device id and a short device description. */
package com.jky.struct2.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /** Settings.Secure.ANDROID_ID, or a stable id made from the Build fields when there is none. */
    public static String getDeviceId(Context context) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (id == null || id.isEmpty()) {
            String seed = Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE
                    + "|" + Build.FINGERPRINT;
            id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return id;
    }

    /** "model|Android release|widthxheight", e.g. "Pixel|Android 15|1080x1920". */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MODEL).append("|Android ").append(Build.VERSION.RELEASE);
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sb.append('|').append(dm.widthPixels).append('x').append(dm.heightPixels);
        }
        return sb.toString();
    }
}
