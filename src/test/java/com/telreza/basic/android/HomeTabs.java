package com.telreza.basic.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Reaches the home screen with its real tab host, logs a user in, and opens the screens the app starts. */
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

    /**
     * Taps home's tab tag and returns the tab's screen. Robolectric answers getParent() from its shadow, so the
     * parent the framework gave the screen is handed to the shadow too.
     */
    public static Activity tab(HomeTabActivity home, String tag) {
        HomeTabActivity.tabHost.setCurrentTabByTag(tag);
        Activity screen = home.getCurrentActivity();
        shadowOf(screen).setParent(ReflectionHelpers.getField(screen, "mParent"));
        return screen;
    }

    /** Starts, as the host does, the screen the app asked for last, which must be a screen. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
