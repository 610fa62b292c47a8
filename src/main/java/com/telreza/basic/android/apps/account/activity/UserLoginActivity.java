/*
 * Logs a user in and routes them onward once the login succeeds. validateAndLogin checks that the
 * two fields are not blank, then calls onDataLoaded, which posts the credentials with tag 0.
 * onResponseSuccess fills UserSession and saves the user JSON with the credentials spliced in. It
 * then either posts a download-list request with tag 1 or calls navigateAfterLogin directly.
 * loadingFlags[0] and loadingFlags[1] stop a second post of the same request, and the inputs stay
 * disabled until an error re-enables them. onLoadData's switch relies on onInitView having already
 * set loginType and launchIntent.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.apps.account.parser.UserParser;
import com.telreza.basic.android.apps.download.bean.DownloadDocument;
import com.telreza.basic.android.apps.download.parser.DownloadParser;
import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.PrefsHelper;
import com.jky.struct2.http.core.HttpParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块
 */
public class UserLoginActivity extends BaseZlzsLoadingActivity {

	/**
	 * 登录后的跳转方式,取自 intent 的 "type",默认 2
	 */
	private int loginType = 2;
	/** 用户名 */
	private EditText usernameEdit;
	/** 密码 */
	private EditText passwordEdit;
	/** 登录按钮 */
	private Button loginButton;
	/** 注册按钮 */
	private TextView registerView;
	/** 忘记密码 */
	private TextView findPwdView;

	/** SharedPreferences */
	private PrefsHelper preferences;
	/**
	 * Captured by validateAndLogin so that onResponseSuccess can store the same credentials once
	 * the server accepts them.
	 */
	private String loginUsername;
	private String loginPassword;

	/**
	 * Kept from onInitView because the type 3 and type 4 branches of onLoadData read extras from
	 * it.
	 */
	private Intent launchIntent;

	/**
	 * The login button is left out, so it stays clickable; a repeat click is blocked by
	 * loadingFlags[0] instead.
	 */
	private void setInputsEnabled(boolean enabled) {
		registerView.setEnabled(enabled);
		findPwdView.setEnabled(enabled);
		usernameEdit.setEnabled(enabled);
		passwordEdit.setEnabled(enabled);
	}

	/**
	 * Types 1, 3 and 4 reuse the launching intent, so its extras carry over to HomeTabActivity,
	 * and then close this screen. Type 2 just finishes and returns to the previous screen. Any
	 * other type does nothing, so the user stays on the login screen.
	 */
	private void navigateAfterLogin() {
		Intent intentLogin;
		switch (loginType) {
		case 1:
		case 3:
		case 4:
			intentLogin = getIntent();
			intentLogin.setClass(getApplicationContext(), HomeTabActivity.class);
			startActivity(intentLogin);
			AppConfig.getInstance().onLoggedIn();

			finish();
			ActivityUtils.animateEnter(this);
			break;
		case 2:
			finish(); // 退回到以前的界面
			ActivityUtils.animateExit(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 对输入进行验证,并进行登录操作!
	 *
	 */
	private void validateAndLogin() {
		String hintMsg = "";

		// Both values are trimmed only for the blank check, so the raw text, including surrounding
		// spaces, is what gets sent and saved.
		loginUsername = usernameEdit.getText().toString();
		loginPassword = passwordEdit.getText().toString();

		// The username is checked first, so when both fields are blank only the username hint is
		// shown.
		if (TextUtils.isEmpty(loginUsername.trim())) {
			hintMsg = getResources().getString(R.string.tip_username);
		} else if (TextUtils.isEmpty(loginPassword.trim())) {
			hintMsg = getResources().getString(R.string.tip_password);
		} else {
			// 调用异步请求
			this.onDataLoaded(0, loginUsername, loginPassword);
		}

		// hintMsg stays empty when the request was started, so a toast appears only for a
		// validation failure.
		if (!TextUtils.isEmpty(hintMsg)) {
			AppUtils.showToast(this, hintMsg);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public final void onNetworkError(int pos, int requestTag) {
		// Re-enabling the inputs lets the user retry.
		hideLoading();
		showNetErrorToast(pos);
		setInputsEnabled(true);

	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onDataLoaded(int requestTag, Object... value) {
		super.onDataLoaded(requestTag, value);
		// value[0] is the username and value[1] the password, in the order validateAndLogin passes
		// them.
		String userName = value[0].toString();
		String userPwd = value[1].toString();
		showLoading();
		// The flag is set before posting, so a second tap or the type 3 auto-login cannot start
		// another tag 0 request.
		if (!loadingFlags[0]) {
			setInputsEnabled(false);
			loadingFlags[0] = true;
			HttpParams params = new HttpParams();
			params.put("username", userName);
			params.put("password", userPwd);
			httpRequest.post("http://api.example/app/v6/user/login/", params, requestCallback, 0);
		}

	}

	@Override
	protected final void onResponseError(RequestError error, int requestTag) {
		// Shows the server's message and unlocks the fields; the loading flags are left as they
		// are.
		hideLoading();
		AppUtils.showToast(this, error.message);
		setInputsEnabled(true);
	}

	protected final boolean hasTitleBar() {
		return false;
	}

	public final void onReload() {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onResponseSuccess(String content, int requestTag) {
		switch (requestTag) {
		case 0:
			try {
				UserParser.getInstance();
				// 初始化UserInfo对象
				UserSession.userInfo = UserParser.parseUserInfo(content);
				UserSession.loggedIn = true;
				UserSession.userInfo.login_username = loginUsername;
				UserSession.userInfo.login_password = loginPassword;
				StringBuffer userInfoBuff = new StringBuffer().append(",").append("\"").append("login_username")
						.append("\"").append(":").append(JSONObject.quote(loginUsername)).append(",")
						.append("\"").append("login_password").append("\"").append(":")
						.append(JSONObject.quote(loginPassword));
				StringBuffer strUserInfo = new StringBuffer(content);
				// Inserts the credential pair just before the last character, which assumes the
				// response is a JSON object ending in a closing brace. For example, {"uid":"5"}
				// becomes {"uid":"5","login_username":"a","login_password":"b"}. JSONObject.quote
				// escapes quotes inside the values.
				strUserInfo.insert(content.length() - 1, userInfoBuff.toString());
				UserSession.saveUserInfo(getApplicationContext(), strUserInfo.toString());
				preferences.putBoolean("is_login", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppState.downloadInited = true;
			// The flag is keyed per uid, so each account fetches its download list until that key
			// is set true.
			String keyDownload = "sp_key_inited_downloaddata_" + UserSession.getUid(getApplicationContext());
			if (!PrefsHelper.getInstance(getApplicationContext()).getBoolean(keyDownload, false)) {
				// While tag 1 is already in flight, a repeat success does nothing; navigation then
				// waits for that response.
				if (!loadingFlags[1]) {
					setInputsEnabled(false);
					loadingFlags[1] = true;
					HttpParams params = new HttpParams();
					params.put("uid", UserSession.getUid(getApplicationContext()));
					httpRequest.post("http://api.example/app/v6/applica/getlitedetial", params, requestCallback, 1);
				}

			} else {
				super.onResponseSuccess(content, requestTag);
				navigateAfterLogin();
			}

			break;
		case 1:
			// Navigation happens even when parsing fails or the list is empty; the cache entry is
			// written only for a non-empty list.
			setInputsEnabled(true);
			super.onResponseSuccess(content, requestTag);
			// 解析下载文档数据
			try {
				UserParser.getInstance();
				// 返回有数据的情况
				List<DownloadDocument> videoArray = DownloadParser.parseList(content);
				if (videoArray != null && videoArray.size() > 0) {
					AppState.DataCache.put("down_load_documents", videoArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			navigateAfterLogin();
			break;
		default:
			break;
		}

	}

	@Override
	public final void onInitView() {
		titleLayout.setVisibility(View.GONE);
		launchIntent = getIntent();
		if (launchIntent != null) {
			// Type 2 is the default when the extra is missing, which means finishing back to the
			// caller after login.
			loginType = launchIntent.getIntExtra("type", 2);
		}
	}

	@Override
	public final void onLoadData() {
		usernameEdit = (EditText) findViewById(R.id.activity_user_login_layout_et_username);
		passwordEdit = (EditText) findViewById(R.id.activity_user_login_layout_et_password);
		// 初始化SharedPreferences
		preferences = PrefsHelper.getInstance(this);

		// Prefills both fields from the last saved login; setSelection places the cursor at the
		// end of the text.
		BaseDoctorBean userInfo = UserSession.getSavedUserInfo(getApplicationContext());
		if (null != userInfo) {
			if (!TextUtils.isEmpty(userInfo.login_username)) {
				usernameEdit.setText(userInfo.login_username);
				usernameEdit.setSelection(userInfo.login_username.length());
			}
			if (!TextUtils.isEmpty(userInfo.login_password)) {
				passwordEdit.setText(userInfo.login_password);
				passwordEdit.setSelection(userInfo.login_password.length());
			}
		}
		loginButton = (Button) findViewById(R.id.activity_user_login_layout_btn_login);
		findPwdView = (TextView) findViewById(R.id.activity_user_login_layout_tv_find_pwd);
		registerView = (TextView) findViewById(R.id.activity_user_login_layout_tv_register);

		findPwdView.setOnClickListener(this);
		findPwdView.setText("忘记密码?");
		loginButton.setOnClickListener(this);
		registerView.setOnClickListener(this);

		switch (loginType) {
		case 3:
			// Auto-login needs both extras; if either is empty, the method returns and leaves the
			// saved values shown.
			String userNameSet = launchIntent.getStringExtra("username");
			String pwdSet = launchIntent.getStringExtra("password");
			if (TextUtils.isEmpty(userNameSet) || TextUtils.isEmpty(pwdSet)) {
				return;
			}
			usernameEdit.setText(userNameSet);
			passwordEdit.setText(pwdSet);
			if (!loadingFlags[0]) {
				validateAndLogin();
			}
			break;
		case 4:
			// Only the username extra is used; the password field is cleared so the user must type
			// it.
			String settingPhone = launchIntent.getStringExtra("phone");
			String settingPwd = launchIntent.getStringExtra("pwd");
			String strUserName = launchIntent.getStringExtra("username");
			usernameEdit.setText(strUserName);
			passwordEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_user_login_layout_btn_login:
			// 登录操作
			AppUtils.hideKeyboard(this);
			// Ignored while a login request is pending; the same guard blocks the register and
			// find-password links.
			if (!loadingFlags[0]) {
				validateAndLogin();
			}
			break;
		case R.id.activity_user_login_layout_tv_register:
			if (!loadingFlags[0]) {
				PrefsHelper settingsHelper = PrefsHelper.getInstance(getApplicationContext());
				// The saved flag chooses the screen: registration directly when set, otherwise
				// RegisterExamActivity first.
				Boolean isAccess = settingsHelper.getBoolean("register_exam_access", false);
				if (isAccess) {
					startActivity(new Intent(this, UserRegisterActivity.class));
				} else {
					startActivity(new Intent(this, RegisterExamActivity.class));
				}

				ActivityUtils.animateEnter(UserLoginActivity.this);
			}
			break;
		case R.id.activity_user_login_layout_tv_find_pwd:
			if (!loadingFlags[0]) {
				Intent findPwdIntent = new Intent(this, UserFindPwdActivity.class);
				String username = usernameEdit.getText().toString().trim();
				// Passes the trimmed username so the find-password screen can start from it; an
				// empty field sends an empty string.
				findPwdIntent.putExtra("username", username + "");
				startActivity(findPwdIntent);
				ActivityUtils.animateEnter(UserLoginActivity.this);// 动画切换
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_user_login_layout_480);
		onLoadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		// Returning true consumes every key, not only Back; Back finishes the screen without the
		// exit animation used in navigateAfterLogin.
		return true;
	}
}
