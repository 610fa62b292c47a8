package com.telreza.basic.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telreza.basic.android.apps.account.parser.UserParser;
import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home screen with the real tab host, a logged-in user, and the screens that a tap starts. */
public final class Tabs {
    private Tabs() {
    }

    /** The session as a login leaves it, the user read from a login answer that holds only the uid. */
    public static BaseDoctorBean logIn(String uid) {
        try {
            UserSession.userInfo = UserParser.parseUserInfo(new JSONObject().put("uid", uid).toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        UserSession.loggedIn = true;
        return UserSession.userInfo;
    }

    public static HomeTabActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
    }

    /** Home showing the tab tagged tag; returns the tab's screen. */
    public static Activity tab(String tag) {
        HomeTabActivity home = home(new Intent());
        HomeTabActivity.tabHost.setCurrentTabByTag(tag);
        Activity screen = home.getCurrentActivity();
        shadowOf(screen).setParent(home); // as the framework's attach does; Robolectric's shadow keeps its own parent
        return screen;
    }

    /** Taps the view id on screen and starts the screen the tap asks for, which must be a T. */
    public static <T extends Activity> T tap(Activity screen, int id, Class<T> next) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(id).performClick();
        return started(next);
    }

    /** Starts the screen asked for first since the last look, which must be a T. */
    public static <T extends Activity> T started(Class<T> next) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
