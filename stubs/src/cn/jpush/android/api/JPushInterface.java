/*
 * Stand-in for the JPush push SDK. The push service (its server connection and its notifications) is
 * not rebuilt: init and the builder only let the app's code run, and setting the alias and tags answers
 * success at once. A push that the user opens reaches the app as the broadcast ACTION_NOTIFICATION_OPENED
 * with the push's extras (JSON text) under EXTRA_EXTRA, sent to the app's declared receiver.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public final class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            // Always answers 0 at once; JPush answers after its server replies.
            callback.gotResult(0, alias, tags);
        }
    }

    public static void setPushNotificationBuilder(int builderId, BasicPushNotificationBuilder builder) {
    }
}
