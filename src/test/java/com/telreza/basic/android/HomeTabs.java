package com.telreza.basic.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Logs a user in through the session and reaches home, with the real tab host, on one of its tabs; follows the screens a click starts. */
public final class HomeTabs {
    private HomeTabs() {
    }

    /**
     * Sets the static session directly, with only a uid and no request, so home treats the user as
     * logged in.
     */
    public static void logIn(String uid) {
        BaseDoctorBean user = new BaseDoctorBean();
        user.uid = uid;
        UserSession.userInfo = user;
        UserSession.loggedIn = true;
    }

    public static HomeTabActivity home(Intent intent) {
        // setup runs create, start and resume. HomeTabActivity.tabHost then points at this latest
        // home.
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
        // Takes the started intent off Robolectric's queue, so a second call sees the next one or
        // null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing start fails with the expected class name instead of a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the view id on screen and opens the screen the tap starts, which must be of this class. */
    public static <T extends Activity> T tap(Activity screen, int id, Class<T> next) {
        // Clears earlier starts so that the screen opened is the one this tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(id).performClick();
        return next(next);
    }

    /** Opens the screen that was started last, which must be of this class. */
    public static <T extends Activity> T next(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** A finger drag from right to left across the pager, then the page settles. */
    public static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The pager must be laid out with a nonzero width. With width 480 the finger starts at
        // 470, moves 40 per step and lifts at 70.
        float x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= pager.getWidth() / 12f;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // All events share down time t, so the moves read as one gesture lasting 110 ms.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y, 0));
        // One second lets the pager's settling scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens screen's reply screen (its title button), sends text from it and hands its result back to screen. */
    public static void reply(Activity screen, Class<? extends Activity> compose, String text) {
        screen.findViewById(R.id.title_btn_right).performClick();
        Activity reply = next(compose);
        ((EditText) reply.findViewById(R.id.activity_common_edit_etv_content)).setText(text);
        reply.findViewById(R.id.title_btn_right).performClick();
        // Sending runs asynchronously, and the reply screen finishes once it is done.
        Await.until(reply::isFinishing);
        // Robolectric does not deliver results between built activities, so the reply's result is
        // handed to screen by hand.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
    }
}
