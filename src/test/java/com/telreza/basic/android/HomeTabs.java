package com.telreza.basic.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs a user in through the session and reaches home, with the real tab host, on one of its tabs. */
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

    /** Starts, as the host does, the screen the app asked for last, which must be a screen. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
