/*
 * Robolectric tests for the invite-code screen and the bean payment page, run against a
 * BackendStub seeded with one user, u1, who has a single bean_journal row. setUp also puts u1 into
 * the static UserSession, and tearDown clears it and stops the stub, so each test starts logged in
 * with the same data. The pay tests check the loaded URL, the result returned on leaving, and that
 * no journal row was added.
 */
package com.telreza.basic.android.apps.yingyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.activity.InviteFriendActivity;
import com.telreza.basic.android.apps.yingyong.activity.ObtainlybeanPayActivity;
import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;
import com.telreza.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Inviting friends with the user's code, and buying beans (billing: it stays unpaid). */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    /**
     * Started fresh in setUp and stopped in tearDown; tests read its tables back through find and
     * where.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // The single journal row is the baseline the pay test counts against.
        stub.seed("{\"users\":[{\"uid\":\"u1\",\"showname\":\"王医生\"}],"
                + "\"bean_journal\":[{\"uid\":\"u1\",\"beans\":50,\"des\":\"注册奖励\",\"time\":\"1700000000\"}]}");
        BaseDoctorBean user = new BaseDoctorBean();
        user.uid = "u1";
        // UserSession is static, so these values outlive the test unless tearDown resets them.
        UserSession.userInfo = user;
        UserSession.loggedIn = true;
    }

    @After
    public void tearDown() {
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    @Test
    public void inviteScreenShowsTheUsersOwnCode() {
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        TextView code = invite.findViewById(R.id.activity_invitefriend_tv_invitecode);
        // The code is filled in after setup, so this waits for any text before comparing.
        Await.until(() -> code.getText().length() > 0);
        // The expected code is read from the stub's invite_codes table rather than written here,
        // so any code the stub assigns to u1 passes.
        String stored = stub.find("invite_codes", "uid", "u1").optString("code");
        assertEquals("您的邀请码是：" + stored, code.getText().toString());
    }

    @Test
    public void buyingBeansOpensThePayPageAndUnpaidReturnsNoSuccess() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObtainlybeanPayActivity.class)
                .putExtra("uid", "u1").putExtra("num", "100");
        ObtainlybeanPayActivity pay = Robolectric.buildActivity(ObtainlybeanPayActivity.class, intent).setup().get();
        WebView page = pay.findViewById(R.id.activity_webview_webview);
        // The uid and num extras go straight into the page URL's query string.
        assertEquals("http://app.example/zlzs/v6/ext/topay?uid=u1&num=100", shadowOf(page).getLastLoadedUrl());

        // Leaving unpaid through the title bar's left button must return RESULT_OK with is_success
        // false; the default of true makes a missing extra fail the check.
        pay.findViewById(R.id.title_btn_left).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertFalse(shadowOf(pay).getResultIntent().getBooleanExtra("is_success", true));
        // Still only the seeded row, so no beans were credited.
        assertEquals(1, stub.where("bean_journal", "uid", "u1").size());
    }

    @Test
    public void payPageClosesWithoutALoggedInUser() {
        // With no user and no uid extra the page has nothing to pay for, and it must finish during
        // setup.
        UserSession.userInfo = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObtainlybeanPayActivity.class)
                .putExtra("num", "100");
        ObtainlybeanPayActivity pay = Robolectric.buildActivity(ObtainlybeanPayActivity.class, intent).setup().get();
        assertTrue(pay.isFinishing());
    }
}
