/*
 * Activates a newly registered account with a code sent to a phone number. The uid, number,
 * username and password arrive as intent extras, the user types the code, and the activation
 * request goes out through LogicFace. Replies come back on handlers registered with the
 * BBSRegLogic and BBSLoginLogic singletons; regmsg 45 stores the credentials in FusionField and
 * starts a login. A Timer counts down once a second and posts the seconds to timehandler, which
 * re-enables the resend button at zero. isSendingReq blocks a second activation and swallows Back
 * while a request is pending.
 */
package com.telreza.basic.android.ui.bbs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.logic.bbs.BBSRegLogic;
import com.telreza.basic.android.ui.base.AppActivity;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class FanActivity extends AppActivity implements View.OnClickListener {
	Button btn_sendcode;
	Button btn_fan;// 发送和激活按钮
	TextView tv_sendcodeText;// 提示验证码的txt
	EditText et_auth_code;// 验证码输入
	/**
	 * Countdown value shared by the timer thread and timehandler; flag turns true when it reaches
	 * 0.
	 */
	int second = 60;
	boolean flag = false;
	int uid = 0;
	String number;
	String username;
	String password;
	Timer timer;
	ProgressDialog pd;
	private boolean isSendingReq;
	/**
	 * Replies to the resend-code request. Each listed regmsg code shows its own toast, and an
	 * unlisted code shows nothing. Codes 303 and 304 both show the network error.
	 */
	Handler retryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300:
				pd.dismiss();
				JSONObject JSON = (JSONObject) msg.obj;
				if (JSON != null && JSON.has("regmsg")) {
					switch (JSON.optInt("regmsg")) {
					case 24:
						LogicFace.getInstance().showToast(R.string.send_success);
						break;
					case 34:
						LogicFace.getInstance().showToast(R.string.phonenumber_had_use);
						break;
					case 35:
						LogicFace.getInstance().showToast(R.string.send_tomuch);
						break;
					case 36:
						LogicFace.getInstance().showToast(R.string.use_tomuch);
						break;
					case 37:
						LogicFace.getInstance().showToast(R.string.send_fail);
						break;
					}
				}
				break;
			case 303:
				Toast.makeText(FanActivity.this, R.string.net_error, Toast.LENGTH_LONG)
						.show();
				pd.dismiss();
				// Removing queued 303 messages means any further ones already waiting are dropped,
				// not shown again.
				retryHandler.removeMessages(303);
				break;
			case 304:
				Toast.makeText(FanActivity.this, R.string.net_error, Toast.LENGTH_LONG)
						.show();
				pd.dismiss();
				retryHandler.removeMessages(304);
				break;
			}

		}
	};
	Handler authHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300:
				// Every reply, success or failure, clears isSendingReq so the activate button
				// works again.
				isSendingReq = false;
				pd.dismiss();
				JSONObject JSON = (JSONObject) msg.obj;
				if (JSON != null && JSON.has("regmsg")) {
					switch (JSON.optInt("regmsg")) {
					case 45:
						LogicFace.getInstance().showToast(R.string.auth_success);
						// On code 45 the user is logged in right away with the registered
						// credentials, with group id "12" set before the login request is sent.
						FusionField.userId = username;
						FusionField.password = password;
						FusionField.groupId = "12";
						BBSLoginLogic.context = FanActivity.this;
						LogicFace.sendLoginReq(username, password);
						break;
					case 40:
						LogicFace.getInstance().showToast(R.string.auth_fail);
						break;
					case 39:
						LogicFace.getInstance().showToast(R.string.old_code);
						break;
					case 41:
						LogicFace.getInstance().showToast(R.string.lack_code);
						break;
					}
				}
				break;
			case 303:
				isSendingReq = false;
				Toast.makeText(FanActivity.this, R.string.net_error, Toast.LENGTH_LONG)
						.show();
				pd.dismiss();
				authHandler.removeMessages(303);
				break;
			case 304:
				isSendingReq = false;
				Toast.makeText(FanActivity.this, R.string.net_error, Toast.LENGTH_LONG)
						.show();
				pd.dismiss();
				authHandler.removeMessages(304);
				break;
			}

		}
	};

	/**
	 * Login replies for the login that Back or an activation starts here: isSendingReq clears once
	 * one arrives, and the login logic handles it as for the login screen.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isSendingReq = false;
			BBSLoginLogic.getInstance().handleLoginResponse(msg.obj, msg.what);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fan);
		
		Intent intent = getIntent();
		Bundle bundle = null;
		if (intent.getExtras() != null) {
			bundle = intent.getExtras();
			if (bundle.size() != 0) {
				// Each extra is copied only when present. A missing uid keeps 0 and missing
				// strings stay null, and a null username or password turns off the Back-key login.
				if (bundle.getInt("uid") != 0)
					uid = bundle.getInt("uid");
				if (bundle.getString("number") != null)
					number = bundle.getString("number");
				if (bundle.getString("username") != null)
					username = bundle.getString("username");
				if (bundle.getString("password") != null)
					password = bundle.getString("password");
			}
		}
		initView();
		// The countdown starts with no delay, so the first tick moves second from 60 to 59 and
		// shows "59".
		timer = new Timer();
		timer.schedule(new myTask(), 0, 1000);
	}

	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		titleView.setText("激活账号");
	}

	public void initView() {
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		tv_sendcodeText = (TextView) findViewById(R.id.tv_sendcodeText);
		btn_sendcode = (Button) findViewById(R.id.btn_sendcode);
		btn_fan = (Button) findViewById(R.id.btn_fan);
		btn_sendcode.setOnClickListener(this);
		btn_fan.setOnClickListener(this);
		pd = new ProgressDialog(this);
		// Both handlers are registered with the shared BBSRegLogic singleton, which delivers
		// results to them; login replies come to loginHandler.
		BBSRegLogic.getInstance().registerRetryHandler(retryHandler);
		BBSRegLogic.getInstance().registerAuthHandler(authHandler);
		BBSLoginLogic.getInstance().registerLoginHandler(loginHandler);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a request is pending, Back is consumed and ignored. With credentials known, Back
		// starts a login and marks a request pending, so a repeat press is swallowed until
		// loginHandler clears the flag. That branch returns false without calling the superclass.
		if (keyCode==KeyEvent.KEYCODE_BACK&&isSendingReq) {
			return true;
		}else if(username != null && password != null && keyCode ==KeyEvent.KEYCODE_BACK){
			isSendingReq = true;
			FusionField.userId = username;
			FusionField.password = password;
			BBSLoginLogic.context = FanActivity.this;
			LogicFace.sendLoginReq(username, password);
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sendcode:
			// Resending disables the button and restarts the countdown with a new Timer. second is
			// not reset here, but after the previous count reached 0, the first tick drops it to
			// -1, which resets it to 60.
			btn_sendcode.setEnabled(false);
			flag = false;
			timer = new Timer();
			timer.schedule(new myTask(), 0, 1000);
			pd.setTitle("提示");
			pd.setMessage("正在请求重发验证码，请稍后...");
			pd.show();
			LogicFace.sendRetryReq(String.valueOf(uid), number);
			break;
		case R.id.btn_fan:
			// Only one activation request may be outstanding, so taps while one is pending do
			// nothing.
			if(!isSendingReq){
				isSendingReq = true;
			String authcode = et_auth_code.getText().toString();
			pd.setTitle("提示");
			pd.setMessage("正在激活，请稍后...");
			pd.show();
			LogicFace.sendAuthReq(String.valueOf(uid), number, authcode);
			}
			break;
		}
	}

	class myTask extends TimerTask {

		/**
		 * Runs on the Timer's thread, so it only updates counters and hands the text to
		 * timehandler for the UI. Values below 10 are zero-padded, so 7 is sent as "07".
		 */
		public void run() {
			second--;
			if (second == 0) {
				flag = true;
			}
			if (second < 0) {
				second = 60;
			}
			if (second < 10) {
				Message msg1 = new Message();
				msg1.obj = new String("0" + second);
				timehandler.sendMessage(msg1);
			} else {
				Message msg2 = new Message();
				msg2.obj = new String(second + "");
				timehandler.sendMessage(msg2);
			}
		}
	}

	Handler timehandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				// Shows the padded seconds in the resend hint.
				tv_sendcodeText.setText("(" + (String) msg.obj + "秒)" + "后重新发送验证码");
			}
			// Once the count has hit 0, the button is re-enabled and the timer is cancelled, so no
			// further ticks arrive.
			if (flag) {
				btn_sendcode.setEnabled(true);
				if (timer != null)
					timer.cancel();
			}
		}
	};
}
