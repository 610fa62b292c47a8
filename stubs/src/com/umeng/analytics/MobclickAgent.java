/* Stand-in for Umeng analytics (MobclickAgent): the served 6.x artifact lacks the API the code calls and reports to an outside service; this records nothing remote. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        log("onResume", context, null);
    }

    public static void onPause(Context context) {
        log("onPause", context, null);
    }

    public static void onError(Context context) {
        log("onError", context, null);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent", context, eventId);
    }

    private static void log(String what, Context context, String detail) {
        String name = context == null ? "null" : context.getClass().getSimpleName();
        // Logs locally only; Umeng's agent uploads these records.
        Log.d(TAG, what + " " + name + (detail == null ? "" : " " + detail));
    }
}
