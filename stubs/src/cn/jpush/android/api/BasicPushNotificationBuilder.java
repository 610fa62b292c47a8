/* Stand-in for the JPush push SDK (not rebuilt): how a push notification is shown (flags and defaults of android.app.Notification). */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
