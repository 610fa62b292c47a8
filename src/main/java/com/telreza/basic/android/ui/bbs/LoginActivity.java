/*
 * Offers two ways to log in. The account form is checked locally and sent through
 * LogicFace.sendLoginReq, and the reply comes back on loginHandler, which was registered with
 * BBSLoginLogic. The QQ button starts QQAuthActivity, whose token arrives as a
 * "com.tencent.auth.BROWSER" broadcast at AuthReceiver. AuthReceiver fetches the openId and sends
 * a QQ check, and qqCheckHandler turns that reply into a login, a registration error toast, or a
 * move to FillPersonalInfo. isSendingReq stops duplicate form submissions and blocks the back key
 * while a form login is pending. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.telreza.basic.android.ui.bbs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionException;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.logic.qqlogin.QQCheckLogic;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.util.DialogUtil;
import com.telreza.basic.android.util.PatternUtil;
import com.tencent.tauth.QQAuthActivity;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppActivity implements View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * Dialog id passed to showDialog when an access token arrives.
	 */
	public final static int PROGRESS = 0;
	/**
	 * Static, so the flag outlives this activity; both login routes set it to true before
	 * starting.
	 */
	public static boolean frist = false;
	/**
	 * Sent as client_id to QQAuthActivity and required to be non-empty by satisfyConditions.
	 */
	public String mAppid = "YOUR_QQ_APP_ID";
	private static final String CALLBACK = "tencentauth://auth.qq.com";
	/** 通过Auth获取到的access token */
	public String mAccessToken;
	/** 通过openid接口获取到的openId */
	public String mOpenId;
	private String scope = "get_user_info";
	
	public EditText mSecurityEditText;
	ImageButton mPopupImageButton;
	public PopupWindow pop;
	public myAdapter adapter;
	public HashMap<String, String> list;
	ListView listView;
	/**
	 * Snapshot of list's values taken by the myAdapter constructor; row positions index into this
	 * array.
	 */
	Object[] account;
	ProgressDialog loginpd;
	/**
	 * True from the moment a form login is sent until loginHandler receives any reply.
	 */
	private boolean isSendingReq;

	/**
	 * Handles the QQ check reply and first closes the progress shown after the openId arrived. If
	 * obj is null it shows a network error whatever the code is. Code 300 carries a JSON body,
	 * while 303 and 304 are network failures.
	 */
	private Handler qqCheckHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.closeProgress();

			int code = msg.what;
			Object response = msg.obj;
			if (response == null) {
				// A duration of 1 equals Toast.LENGTH_LONG.
				Toast.makeText(LoginActivity.this, R.string.net_error, 1)
						.show();
			} else {
				Log.i("qqresopnse---------------------->", response.toString());
				switch (code) {
				case 300:
					try {
						JSONObject obj = new JSONObject(response.toString());
						// A "msg" key means the check logged the user in; otherwise the "bind"
						// field carries a status code.
						if (obj.has("msg")) {
							QQCheckLogic.getInstance().handleLoginResponse(
									response);// 登录成功
							setResult(1);
							finish();

						} else {
							// 未绑定
							String bind = obj.optString("bind");
							// This break leaves the outer switch, so an empty bind value shows
							// nothing.
							if (TextUtils.isEmpty(bind)) {
								break;
							}
							int bindCode = Integer.valueOf(bind);
							// Negative codes are registration errors shown as toasts, and -22 also
							// closes the screen; 2 means the QQ account must be bound first.
							switch (bindCode) {
							case -1:
								Toast.makeText(LoginActivity.this, "用户名不合法", 1)
										.show();
								break;
							case -2:
								Toast.makeText(LoginActivity.this, "包含不允许注册的词语",
										1).show();
								break;
							case -3:
								Toast.makeText(LoginActivity.this, "用户名已经存在", 1)
										.show();
								break;
							case -4:
								Toast.makeText(LoginActivity.this, "email格式有误",
										1).show();
								break;
							case -5:
								Toast.makeText(LoginActivity.this, "email不允许注册",
										1).show();
								break;
							case -6:
								Toast.makeText(LoginActivity.this, "email已经被注册",
										1).show();
								break;
							case -7:
								Toast.makeText(LoginActivity.this, "未定义", 1)
										.show();
								break;
							case -8:
								Toast.makeText(LoginActivity.this, "登录失败", 1)
										.show();
								break;
							case -9:
								Toast.makeText(LoginActivity.this, " 用户名不能以数字或下划线开头！", 1)
										.show();
								break;
							case -10:
								Toast.makeText(LoginActivity.this, "用户名含有特殊字符！", 1)
										.show();
								break;
							case -22:
								Toast.makeText(LoginActivity.this, "此号码已被加入黑名单",
										1).show();
								finish();
								break;
							case 2:// 返回值为2时需要绑定，跳转到FillPersonalInfo
								Log.i("QQLoginActivity", "此号码需绑定");
								Intent intent = new Intent(LoginActivity.this,
										FillPersonalInfo.class);
								intent.putExtra("accessToken", mAccessToken);
								intent.putExtra("openId", mOpenId);
								startActivity(intent);
								// Returns the same result code as the success path, so the caller
								// treats binding like a login.
								setResult(1);
								finish();
								break;
							default:
								break;
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 303:

					Toast.makeText(LoginActivity.this, R.string.net_error, 1)
							.show();

					break;
				case 304:
					Toast.makeText(LoginActivity.this, R.string.net_error, 1)
							.show();
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	private EditText usernameText;
	private Button loginButton;
	private String username = "";
	private Button regButton;
	private EditText passwordText;
	private CheckBox checkboxPassword;
	private CheckBox checkboxUser;
	private DialogUtil pd;
	private AuthReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.login);
		// 收到QQ登录后通知回调消息，主要用来获取Auth过程收到的access token
		registerIntentReceivers();

		pd = new DialogUtil(this, -100, R.string.loading);
		// Registered before any login is sent, so replies from BBSLoginLogic reach loginHandler.
		BBSLoginLogic.getInstance().registerLoginHandler(loginHandler);

		// Not cancelable, so it stays up until loginHandler dismisses it on a reply.
		loginpd = new ProgressDialog(LoginActivity.this);
		loginpd.setTitle("提示");
		loginpd.setMessage("正在登录...");
		loginpd.setCancelable(false);

		// Called before getUid and getPwd below prefill the form.
		BBSLoginLogic.getInstance().queryUserInfoData();

		titleLayout = findViewById(R.id.login_title);
		usernameText = (EditText) findViewById(R.id.login_edit_account);
		passwordText = (EditText) findViewById(R.id.login_edit_pwd);
		loginButton = (Button) findViewById(R.id.login_btn_login);
		regButton = (Button) findViewById(R.id.btn_gotoreg);

		checkboxPassword = (CheckBox) findViewById(R.id.login_cb_savepwd);
		checkboxUser = (CheckBox) findViewById(R.id.login_cb_saveuser);
		// The checkboxes start from the static FusionField flags, which the login click writes
		// back.
		checkboxPassword.setChecked(FusionField.savePassword);

		checkboxUser.setChecked(FusionField.saveUser);

		loginButton.setOnClickListener(this);
		regButton.setOnClickListener(this);
		checkboxPassword.setOnClickListener(this);

		usernameText.setText(BBSLoginLogic.getInstance().getUid());
		passwordText.setText(BBSLoginLogic.getInstance().getPwd());
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_cb_savepwd:
			// The checkbox value is only read when login is pressed.
			checkboxPassword.isChecked();
			break;
		case R.id.login_btn_login:
			username = usernameText.getText().toString();
			password = passwordText.getText().toString();

			// An empty username asks for input; a username that is all spaces or contains any
			// space is rejected, so "a b" fails.
			if (username == null || "".equals(username)) {
				FusionException.showDialog(this, "请输入用户名");
				usernameText.requestFocus();
				return;
			} else if (("".equals(username.replace(" ", "")))
					|| (username.contains(" "))) {
				FusionException.showDialog(this, "用户名非法,请重新输入");
				usernameText.requestFocus();
				return;
			}
			// Both -1 and -2 from PatternUtil show the same format message; any other code lets
			// the login continue.
			int password_code = PatternUtil.isPasswordCorrect(password);
			switch (password_code) {
			case -1:
				FusionException.showDialog(this, "密码格式为：6-20位，且不能含有空格");
				passwordText.requestFocus();
				return;
			case -2:
				FusionException.showDialog(this, "密码格式为：6-20位，且不能含有空格");
				passwordText.requestFocus();
				return;
			default:
				break;
			}
			FusionField.savePassword = checkboxPassword.isChecked();
			FusionField.saveUser = checkboxUser.isChecked();
			// A second tap while a request is pending does nothing until loginHandler clears the
			// flag.
			if (!isSendingReq) {
				isSendingReq = true;
				frist = true;
				// Credentials go into static FusionField, and BBSLoginLogic gets this activity as
				// its context before the request is sent.
				FusionField.userId = username;
				FusionField.password = password;
				BBSLoginLogic.context = this;
				loginpd.show();

				LogicFace.sendLoginReq(username, password);
			}
			break;
		case R.id.btn_gotoreg:
			// Registration replaces this screen rather than stacking on it.
			Intent regintent = new Intent(this, RegActivity.class);
			startActivity(regintent);
			finish();
			break;
		}
	}

	/**
	 * Declared here but only filled on the login click.
	 */
	private String password = "";

	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		super.loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		qqBtn.setVisibility(View.VISIBLE);
		titleView.setText(R.string.login);
	}

	/**
	 * The result does not come back as an activity result; the token comes back through the
	 * broadcast that AuthReceiver catches.
	 */
	private void auth(String appid, String target) {
		
		Intent intent = new Intent(LoginActivity.this, QQAuthActivity.class);
		intent.putExtra("client_id", appid);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", CALLBACK);
		startActivity(intent);
	}


	/**
	 * Paired with unregisterIntentReceivers in onDestroy.
	 */
	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter);
	}

	
	

	/**
	 * Returns true only when the token, app id and openId are all non-null and non-empty; a null
	 * mOpenId alone gives false.
	 */
	public boolean satisfyConditions() {
		if (mAccessToken != null && mAppid != null && mOpenId != null
				&& !mAccessToken.equals("") && !mAppid.equals("")
				&& !mOpenId.equals("")) {
			return true;
		} else
			return false;
	}

	/** 收到authLogin后的回调消息 */
	public class AuthReceiver extends BroadcastReceiver {

		private static final String TAG = "AuthReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			// The token branch and the error branch are checked separately, so a broadcast
			// carrying both runs both.
			Bundle exts = intent.getExtras();
			String raw = exts.getString("raw");
			String access_token = exts.getString("access_token");
			String expires_in = exts.getString("expires_in");
			String error_ret = exts.getString("error");
			String error_des = exts.getString("error_description");
			Log.i(TAG, String.format("raw: %s, access_token:%s, expires_in:%s",
					raw, access_token, expires_in));

			if (access_token != null) {
				mAccessToken = access_token;
				Log.i("access_token---------------------->", access_token);

				// The openId lookup runs asynchronously; the callback hops to the UI thread with
				// runOnUiThread before touching views or handlers.
				showDialog(LoginActivity.PROGRESS);
				TencentOpenAPI.openid(access_token,
						new com.tencent.tauth.http.Callback() {
							@Override
							public void onSuccess(final Object obj) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The openId must be set before sendQQCheckRequest below,
										// which sends it along with the stored token.
										mOpenId = ((OpenId) obj).getOpenId();
										Log.i("openId---------------------->",
												mOpenId);
										pd.showProgress();
										// The handler is installed before the request is sent, so
										// the reply lands in qqCheckHandler.
										QQCheckLogic.getInstance().setHanlder(
												qqCheckHandler);
										QQCheckLogic.getInstance()
												.sendQQCheckRequest(mOpenId,
														mAccessToken);

									}
								});
							}

							@Override
							public void onFail(int ret, String msg) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
						});
			}
			if (error_ret != null) {
				Toast.makeText(LoginActivity.this,
						"获取access token失败\n错误码: " + error_ret + "\n错误信息: "
								+ error_des, Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Requires list to be non-null at construction, because the values are copied into account
	 * once; later changes to list are not seen by this adapter.
	 */
	class myAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public myAdapter() {
			mInflater = LayoutInflater.from(LoginActivity.this);
			account = list.values().toArray();
		}

		@Override
		public int getCount() {
			return account.length;
		}

		@Override
		public Object getItem(int position) {
			// Always returns null; rows read from account directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Inflates a row only when no recycled view is given and keeps its Holder in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.login_popup, null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				// The row and its text view both take the position as their id.
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText(account[position].toString());

				// Touching a row closes pop and copies that account into mSecurityEditText, so
				// both must be set; returning true consumes the touch.
				holder.view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						pop.dismiss();
						mSecurityEditText.setText(account[position].toString());
						return true;
					}
				});
			}

			return convertView;
		}

		class Holder {
			TextView view;

			void setId(int id) {
				view.setId(id);

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterIntentReceivers();
		}
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void doQQButtonAction() {
		frist = true;
		auth(mAppid, "_self");
		super.doQQButtonAction();
	}

	/**
	 * Dismisses loginpd on every reply and clears isSendingReq on every path. Code 300 passes the
	 * body to BBSLoginLogic, while 303 and 304 show a network error.
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int responseCode = msg.what;
			Object JSON = msg.obj;
			if (loginpd != null && loginpd.isShowing()) {
				loginpd.dismiss();
			}
			switch (responseCode) {
			case 300:
				isSendingReq = false;
				BBSLoginLogic.getInstance().handleLoginResponse(JSON,
						responseCode);
				break;
			case 303:
				Toast.makeText(LoginActivity.this, R.string.net_error, 1)
						.show();
				BBSLoginLogic.getInstance().closeProgressDialog();
				isSendingReq = false;
				// Drops any queued messages with the same code so one failure shows only one
				// toast.
				loginHandler.removeMessages(303);
				break;
			case 304:
				Toast.makeText(LoginActivity.this, R.string.net_error, 1)
						.show();
				BBSLoginLogic.getInstance().closeProgressDialog();
				isSendingReq = false;
				loginHandler.removeMessages(304);

				break;
			default:
				isSendingReq = false;
				break;
			}

		}

	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Swallows Back while a form login is pending, so the screen cannot close mid-request.
			if (isSendingReq){
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
