package com.telreza.basic.android;

import android.app.Activity;
import android.content.Intent;

import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;

import org.robolectric.Robolectric;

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
}
