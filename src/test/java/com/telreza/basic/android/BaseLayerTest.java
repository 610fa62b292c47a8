/*
 * Robolectric tests of behaviour shared by the app's screens. Three of them drive
 * CommonWebViewActivity, built with a url extra: the exit broadcast, handling of server replies,
 * and the network-error picture. The fourth sends connectivity broadcasts with no screen open and
 * checks the toasts they bring. Wherever a broadcast is sent, the main looper is drained before
 * anything is asserted, because that is where receivers run.
 */
package com.telreza.basic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.telreza.basic.android.activity.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    /**
     * Installs a Wi-Fi network in the shadow connectivity manager, connected or disconnected. It
     * is called before each broadcast, so whatever handles the broadcast reads the new state.
     */
    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkChangeShowsConnectedOrDisconnectedToast() {
        Context app = RuntimeEnvironment.getApplication();
        setNetwork(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery waits on the main looper, so the toast exists only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());

        setNetwork(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitBroadcastFinishesAnOpenScreen() {
        // setup() takes the screen through create, start and resume, so its receivers and views
        // are ready.
        CommonWebViewActivity screen = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://app.example/page")).setup().get();
        assertFalse(screen.isFinishing());
        // Any open screen should finish on this app-wide action. isFinishing turning true after
        // the idle proves the receiver ran.
        screen.sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_EXIT_APP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverErrorShowsItsMessageAndBadDataTheMaintenanceHint() {
        CommonWebViewActivity screen = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://app.example/page")).setup().get();
        // A JSON reply with a code and message shows that message. A reply that is not JSON at all
        // gets the fixed maintenance hint instead.
        screen.handleResponse("{\"code\":403,\"message\":\"请先登录\"}", 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        screen.handleResponse("<html>", 0);
        assertEquals("数据维护中，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkErrorPictureTellsNoConnectionFromBadConnection() {
        ActivityController<CommonWebViewActivity> c = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://app.example/page")).setup();
        CommonWebViewActivity screen = c.get();
        // The first argument chooses the picture: 2 gives the no-connection image and 1 the
        // bad-connection image. The same ImageView is reused between the calls.
        screen.onNetworkError(2, 0);
        View error = screen.findViewById(R.id.net_error_img);
        // Checks which drawable resource the image was made from, not the image's pixels.
        assertEquals(R.drawable.ic_net_unconnect_big, shadowOf(((android.widget.ImageView) error).getDrawable()).getCreatedFromResId());
        screen.onNetworkError(1, 0);
        assertEquals(R.drawable.ic_net_bad_big, shadowOf(((android.widget.ImageView) error).getDrawable()).getCreatedFromResId());
    }
}
