/*
 * Registration screen that collects a username, password and phone number, checks them locally
 * with PatternUtil, then passes them to LogicFace.sendRegReq. The reply comes back through
 * regHandler, which onCreate registers with BBSRegLogic before the button is wired. The click path
 * and the handler share the isSendingReq flag: a submit sets it, and it is cleared on every local
 * validation failure and on each of the three reply messages, so only one request is in flight at
 * a time. A reply with regmsg 25 opens FanActivity and closes this screen; other known codes show
 * a toast.
 */
package com.telreza.basic.android.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionException;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSRegLogic;
import com.telreza.basic.android.ui.base.AppActivity;
import org.json.JSONObject;
import com.telreza.basic.android.util.PatternUtil;

/**
 * 注册
 */
public class RegActivity extends AppActivity implements View.OnClickListener {
	
	/**
	 * True from the moment a submit passes the guard until a check fails or regHandler receives
	 * message 300, 303 or 304; while it is true, further clicks on the register button do nothing.
	 */
	private boolean isSendingReq;
	EditText et_reg_username;
	EditText et_reg_password;
	EditText et_reg_phonenumber;
	Button btn_reg;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.reg);
		// Registered before initView wires the button, so the handler is already in place when the
		// first request can be sent.
		BBSRegLogic.getInstance().registerRegHandler(regHandler);
		
		initView();
		
		
	}
	
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		
		// The inherited title bar buttons are hidden, leaving only the title text on this screen.
		loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		
		titleView.setText("注册爱爱医账号");
	}
	
	private void initView(){
		
	    et_reg_username = (EditText)findViewById(R.id.et_reg_username);
		et_reg_password = (EditText)findViewById(R.id.et_reg_password);
		et_reg_phonenumber = (EditText)findViewById(R.id.et_reg_phonenumber);
		btn_reg = (Button)findViewById(R.id.btn_reg);
		
		btn_reg.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			if(!isSendingReq){
				isSendingReq = true;
				// The progress dialog is shown before the fields are validated, so it is already
				// up while the checks below run.
				BBSRegLogic.getInstance().initProgressDialog();
				String username = et_reg_username.getText().toString();
				String password = et_reg_password.getText().toString();
				String phonenumber = et_reg_phonenumber.getText().toString();
				
				if(username.trim() == null || "".equals(username)){
					FusionException.showDialog(this, "用户名不能为空");
					et_reg_username.requestFocus();
					isSendingReq = false;
					// This break leaves the outer switch on the view id, so the request at the end
					// is skipped.
					break;
				}
				
				// A result of -1 is reported as a length error and -2 as an illegal character; any
				// other value lets the flow continue to the password checks.
				switch (PatternUtil.isUsernameCorrect(username)) {
				case -1:
					FusionException.showDialog(this, "用户名长度错误,长度要求4~20位，中文占两位");
					et_reg_username.requestFocus();
					isSendingReq = false;
					// Return is used because a break here would only leave this inner switch and
					// the request would still be sent.
					return;
				case -2:
					FusionException.showDialog(this, "用户名含有非法字符");
					et_reg_username.requestFocus();
					isSendingReq = false;
					return;
				default:
					break;
				}
				
				if(password.trim() == null || "".equals(password)){
					FusionException.showDialog(this, "密码不能为空");
					et_reg_password.requestFocus();
					isSendingReq = false;
					break;
				}
				
				// Same scheme as the username: -1 is a length error, -2 means the password
				// contains a space, and anything else passes.
				switch (PatternUtil.isPasswordCorrect(password)) {
				case -1:
					FusionException.showDialog(this, "密码长度错误,长度要求6~20位，中文占两位");
					et_reg_password.requestFocus();
					isSendingReq = false;
					return;
				case -2:
					FusionException.showDialog(this, "密码不能含有空格");
					et_reg_password.requestFocus();
					isSendingReq = false;
					return;
				default:
					break;
				}
				
				if(phonenumber.trim() == null || "".equals(phonenumber)){
					FusionException.showDialog(this, "手机号不能为空");
					et_reg_phonenumber.requestFocus();
					isSendingReq = false;
					break;
				}else{
					// The phone number is only format-checked once it is known to be non-empty.
					if(!PatternUtil.patternPhoneNumber(phonenumber)){
						FusionException.showDialog(this, "手机号格式错误");
						et_reg_phonenumber.requestFocus();
						isSendingReq = false;
						break;
					}
				}
				// Reached only when every check passed; isSendingReq stays true until regHandler
				// receives a reply.
				LogicFace.sendRegReq(username, password ,phonenumber);
			}
			break;
		}
		
	}
	
	
	private Handler regHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 300 carries the server reply as a JSONObject in msg.obj. The flag and dialog
			// are reset first, so any outcome allows a new attempt.
			case 300:
				isSendingReq = false;
				BBSRegLogic.getInstance().closeProgressDialog();
				JSONObject JSON = (JSONObject)msg.obj;
				// A null reply, or one without regmsg, is dropped silently after the reset.
				if(JSON != null && JSON.has("regmsg")){
					switch (JSON.optInt("regmsg")) {
					case 21:
						LogicFace.getInstance().showToast(R.string.system_error);
						break;
					// Code 25 is the only case that leaves the screen. The uid from the reply and
					// the three field values, read again from the views, are passed to
					// FanActivity, and finish() removes this screen from the back stack.
					case 25:
						int uid = JSON.optInt("uid");
						String number = et_reg_phonenumber.getText().toString();
						String username =  et_reg_username.getText().toString();
						String password = et_reg_password.getText().toString();
						Bundle bundle = new Bundle();
						bundle.putInt("uid", uid);
						bundle.putString("number", number);
						bundle.putString("username", username);
						bundle.putString("password",password);
						Intent intent = new Intent(RegActivity.this, FanActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;
					case 26:
						LogicFace.getInstance().showToast(R.string.username_had_use);
						break;
					case 27:
						LogicFace.getInstance().showToast(R.string.username_illegality);
						break;
					case 28:
						LogicFace.getInstance().showToast(R.string.username_oversize);
						break;
					case 29:
						LogicFace.getInstance().showToast(R.string.username_undersize);
						break;
					case 30:
						LogicFace.getInstance().showToast(R.string.using_os_keywords);
						break;
					case 32:
						LogicFace.getInstance().showToast(R.string.error_size_pwd);
						break;
					case 33:
						LogicFace.getInstance().showToast(R.string.error_phonenumber);
						break;
					case 34:
						LogicFace.getInstance().showToast(R.string.phonenumber_had_use);
						break;
					case 38:
						LogicFace.getInstance().showToast(R.string.incomplete_information);
						break;
					case 748:
						LogicFace.getInstance().showToast(R.string.interface_access_denied);
						break;

					// Codes not listed here produce no message.
					default:
						break;
					}
				}
				break;
				
			// Messages 303 and 304 are handled identically: reset the flag, show the network error
			// as a long toast and close the dialog. removeMessages drops any further queued copy
			// of the same message.
			case 303:
				isSendingReq = false;
				Toast.makeText(RegActivity.this,R.string.net_error,1).show();
				BBSRegLogic.getInstance().closeProgressDialog();
				regHandler.removeMessages(303);
				break;
			case 304:
				isSendingReq = false;
				Toast.makeText(RegActivity.this, R.string.net_error,1).show();
				BBSRegLogic.getInstance().closeProgressDialog();
				regHandler.removeMessages(304);
				break;
			}
		}
	};
	
	
}
