package com.telreza.basic.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs a user in through the session and reaches home, with the real tab host, on one of its tabs; follows the screens a click starts. */
public final class HomeTabs {
    private HomeTabs() {
    }

    public static void logIn(String uid) {
        BaseDoctorBean user = new BaseDoctorBean();
        user.uid = uid;
        UserSession.userInfo = user;
        UserSession.loggedIn = true;
    }

    public static HomeTabActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
    }

    /** The screen of the tab with this tag, e.g. "TabYingYong". */
    public static Activity open(String tag) {
        HomeTabActivity home = home(new Intent());
        HomeTabActivity.tabHost.setCurrentTabByTag(tag);
        return home.getCurrentActivity();
    }

    /** The intent of the screen started last, which must be a screen of this class. */
    public static Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the view id on screen and opens the screen the tap starts, which must be of this class. */
    public static <T extends Activity> T tap(Activity screen, int id, Class<T> next) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(id).performClick();
        return next(next);
    }

    /** Opens the screen that was started last, which must be of this class. */
    public static <T extends Activity> T next(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }
}
