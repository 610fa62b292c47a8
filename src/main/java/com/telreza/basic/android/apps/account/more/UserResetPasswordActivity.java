/*
 * Lets a signed-in user change their password. The form is checked locally when OK is pressed, and
 * only a form that passes every check is posted with the user id to the password-change endpoint.
 * A success shows a toast, broadcasts the exit-app action, opens the login screen with type 1,
 * sets the stored is_login flag to false and closes this screen. A failure from the server is
 * shown as a toast, and a network error only shows a message for checkType 0. onCreate inflates
 * the layout and binds the views, which onClick needs before OK can be handled.
 */
package com.telreza.basic.android.apps.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.PasswordRuleChecker;
import com.telreza.basic.android.util.PrefsHelper;
import com.jky.struct2.http.core.HttpParams;

public class UserResetPasswordActivity extends BaseZlzsLoadingActivity {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button okButton;

    /**
     * Values read from the form on each OK press; onDataLoaded sends oldPassword and newPassword,
     * so onClick must fill them before the request goes out.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    @Override
    public final void onNetworkError(int tag, int checkType) {
        // Loading is hidden for every network error, but only checkType 0 shows text: tag 2 picks
        // the no-connection message, any other tag the bad-connection one.
        hideLoading();
        if (checkType == 0) {
            if (tag == 2) {
                showToast(R.string.net_no_connect);
            } else {
                showToast(R.string.net_connect_bad);
            }
        }
    }

    /**
     * 加载数据
     */
    @Override
    public final void onDataLoaded(int load, Object... params) {
        super.onDataLoaded(load, params);
        showLoading();
        // Marks request slot 0 as busy and shows the spinner; the reply comes back with request
        // code 0 to onResponseSuccess or onResponseError.
        loadingFlags[0] = true;

        HttpParams httpParams = new HttpParams();
        // Needs a signed-in session, because uid is read from the static UserSession.userInfo; the
        // load argument and params are not used.
        httpParams.put("uid", UserSession.userInfo.uid);
        httpParams.put("oldpwd", oldPassword);
        httpParams.put("newpwd", newPassword);
        httpRequest.send(
                "https://app.example/zlzs/v6/user/modpwd", httpParams,
                requestCallback, 0);
    }

    @Override
    protected final void onResponseError(RequestError ret, int requestCode) {
        super.onResponseError(ret, requestCode);
        // Shows the server's error text unchanged; the form stays open so the user can try again.
        showToast(ret.message);
    }

    /**
     * 处理返回数据
     */
    @Override
    protected final void onResponseSuccess(String ret, int requestCode) {
        super.onResponseSuccess(ret, requestCode);
        // Runs in order: toast, exit broadcast, start login, set is_login to false, finish. An
        // exception at any step is only printed, and the steps after it are skipped.
        try {
            showToast(getResources().getString(
                    R.string.setting_reset_password_success));
            // Screens that listen for this exit action can close themselves, so the login screen
            // opened next is where the user continues.
            sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_EXIT_APP"));
            Intent intent = new Intent(UserResetPasswordActivity.this,
                    UserLoginActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
            PrefsHelper.getInstance(UserResetPasswordActivity.this)
                    .putBoolean("is_login", false);
            finish();
            ActivityUtils.closeTransition(UserResetPasswordActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public final void onInitData() {
        titleText.setText(getResources().getString(
                R.string.setting_reset_password));

        // The right button is made INVISIBLE rather than GONE, so it still takes up its space in
        // the title bar.
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);

        leftButton.setBackgroundResource(R.drawable.selector_title_back);
    }

    /**
     * 获取ID，设置监听器
     */
    @Override
    public final void onLoadData() {
        oldPasswordEdit = (EditText) this
                .findViewById(R.id.activity_password_reset_step_layout_edt_oldpwd);
        newPasswordEdit = (EditText) this
                .findViewById(R.id.activity_password_reset_step_layout_edt_newpwd);
        confirmPasswordEdit = (EditText) this
                .findViewById(R.id.activity_password_reset_step_layout_edt_confirm_newpwd);
        okButton = (Button) this
                .findViewById(R.id.activity_password_reset_step_layout_btn_ok);
        // Only the OK button gets its listener here; its clicks run the form checks in onClick.
        okButton.setOnClickListener(this);
    }

    /**
     * 各种点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_btn_left:
            // The back button closes the screen without sending anything, then applies the closing
            // transition and calls AppUtils.onActivityFinish.
            finish();
            ActivityUtils.closeTransition(UserResetPasswordActivity.this);
            AppUtils.onActivityFinish(this);
            break;
        case R.id.activity_password_reset_step_layout_btn_ok:
            // Fields are read without trimming, so a password made only of spaces is not empty
            // here.
            oldPassword = oldPasswordEdit.getText().toString();
            newPassword = newPasswordEdit.getText().toString();
            confirmPassword = confirmPasswordEdit.getText().toString();
            // Checks run in a fixed order, and the first one that fails shows its toast and stops:
            // old empty, new empty, confirm empty, new differs from confirm, new equals old, rule
            // check. Example: old "a1", new "b2", confirm "b3" fails at the mismatch check, and no
            // request is sent.
            if (TextUtils.isEmpty(oldPassword)) {
                showToast(getResources().getString(
                        R.string.setting_reset_old_pwd));
            } else {
                if (TextUtils.isEmpty(newPassword)) {
                    showToast(getResources().getString(
                            R.string.setting_reset_new_pwd));
                } else {
                    if (TextUtils.isEmpty(confirmPassword)) {
                        showToast(getResources().getString(
                                R.string.setting_reset_ok_pwd));
                    } else {
                        if (!(newPassword.equals(confirmPassword))) {
                            showToast(getResources()
                                    .getString(
                                            R.string.setting_reset_password_diff_ok_pwd));
                        } else {
                            // A new password identical to the old one is refused locally, before
                            // any request.
                            if ((oldPassword.equals(newPassword))) {
                                showToast(getResources()
                                        .getString(
                                                R.string.setting_reset_password_diff_old_pwd));
                            } else {
                                // 验证密码格式
                                if (PasswordRuleChecker.isValid(newPassword)
                                        && PasswordRuleChecker
                                                .isValid(confirmPassword)) {
                                    // Only a form that passes every check reaches this call, which
                                    // posts the change request.
                                    onDataLoaded(0);
                                } else {
                                    showToast(getResources()
                                            .getString(
                                                    R.string.setting_reset_password_rule));
                                }
                            }
                        }
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before onLoadData, because its findViewById calls would
        // otherwise return null and setOnClickListener would throw.
        inflateContent(R.layout.activity_user_reset_password_layout);

        onLoadData();
    }
}
