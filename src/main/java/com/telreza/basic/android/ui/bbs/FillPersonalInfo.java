/*
 * Completes an account created through a third-party login by asking for a username and an email.
 * It sends them, with the openId and accessToken from the intent extras, through the
 * QQFillInfoLogic singleton. Input is checked locally first. The reply handler either passes a
 * response containing "msg" to that logic's login handling and closes the screen, or shows a toast
 * for the server's bind error code. Back closes the screen with result code 1.
 */
package com.telreza.basic.android.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.qqlogin.QQFillInfoLogic;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.util.DialogUtil;
import com.telreza.basic.android.util.PatternUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FillPersonalInfo extends AppActivity {
	
	private EditText etUsername;
	private EditText etContact;
	private Button btnSubmit;
	
	private DialogUtil pd;
	
	private String mAccessToken;
	private String mOpenId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_personal_info);
		
		initContentView();
		
		pd  = new DialogUtil(this,-100,R.string.loading);
		
		Intent intent = getIntent();
		// The token and openId are only kept to be sent with the request below.
		mAccessToken = intent.getStringExtra("accessToken");
		mOpenId = intent.getStringExtra("openId");
		
		Log.i("FillPersonInfo---->openId  ", mOpenId);
	}
	
	private void initContentView() {
		etUsername = (EditText) findViewById(R.id.fill_personal_info_username);
		etContact = (EditText) findViewById(R.id.fill_personal_info_contact);
		btnSubmit = (Button) findViewById(R.id.fill_personal_info_submit);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input made only of spaces counts as empty.
				sendRequest(etUsername.getText().toString().trim(), 
						etContact.getText().toString().trim());		
			}}
		);
	}


	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		starButton.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		titleView.setText("完善信息");
	}
	
	private void sendRequest(String username,String email){
    	// Checks stop at the first failure: username, then whether an email is present, then its
    	// format through PatternUtil. Only input passing all three starts a request.
    	if (TextUtils.isEmpty(username)) {
    		Toast.makeText(FillPersonalInfo.this, "请输入用户名！", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(email)){
			Toast.makeText(FillPersonalInfo.this, "请输入邮箱！", Toast.LENGTH_LONG).show();
		}else if(!PatternUtil.patternEmail(email)){
			Toast.makeText(FillPersonalInfo.this, "邮箱格式不正确，请重新输入！", Toast.LENGTH_LONG).show();
		}else {
			pd.showProgress();
			// The handler is registered before the request goes out so the reply is delivered to
			// this screen.
			QQFillInfoLogic.getInstance().setHanlder(iiyiLoginHanlder);
			QQFillInfoLogic.getInstance().sendQQFillInfoRequest(mOpenId, mAccessToken, username, email);
		}
	}
	
	private Handler iiyiLoginHanlder = new Handler(){
		public void handleMessage(Message msg) {
			// The progress dialog closes on every reply before anything else. A null object is
			// reported as a network error whatever its code.
			pd.closeProgress();
        	int what = msg.what;
            Object obj = msg.obj;
            if (obj == null) {
				Toast.makeText(FillPersonalInfo.this, R.string.net_error, Toast.LENGTH_LONG).show();
			}else {
				Log.i("@@@@@@@@@@@@@@@@@@@@@@", obj.toString());
				switch (what) {
			        case 300:
			        	Log.i("qqresopnse---------------------->",obj.toString());
			        	Log.i("qqresopnse---------------------->",obj.toString().equalsIgnoreCase("")+"");
			        	
			        	try {
							JSONObject qqres = new JSONObject(obj.toString());
							// A response containing "msg" is handed to the fill-info logic and the
							// screen finishes. Otherwise a "bind" code from -1 to -6 picks a toast
							// about the username or email. An empty or absent bind, or any other
							// code, shows nothing and leaves the form open.
							if (qqres.has("msg")) {
								QQFillInfoLogic.getInstance().handleLoginResponse(obj);
								FillPersonalInfo.this.finish();
							}else {
								String bind = qqres.optString("bind");
								if (!TextUtils.isEmpty(bind)) {
									int iBind = Integer.valueOf(bind);
									switch (iBind) {
									case -6:
										Toast.makeText(FillPersonalInfo.this, "email已经被注册，请重新输入",Toast.LENGTH_LONG).show();
										break;
									case -5:
										Toast.makeText(FillPersonalInfo.this, "该email不允许注册，请重新输入",Toast.LENGTH_LONG).show();
										break;
									case -4:
										Toast.makeText(FillPersonalInfo.this, "email格式有误，请重新输入",Toast.LENGTH_LONG).show();
										break;
									case -3:
										Toast.makeText(FillPersonalInfo.this, "用户名已存在，请重新输入",Toast.LENGTH_LONG).show();
										break;
									case -2:
										Toast.makeText(FillPersonalInfo.this, "用户名包含不允许注册的词语，请重新输入",Toast.LENGTH_LONG).show();
										break;
									case -1:
										Toast.makeText(FillPersonalInfo.this, "用户名不合法，请重新输入",Toast.LENGTH_LONG).show();
										break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        	
						break;
			        case 303:
			        	Toast.makeText(FillPersonalInfo.this, R.string.net_error, Toast.LENGTH_LONG).show();
						break;
			        case 304:
			        	Toast.makeText(FillPersonalInfo.this, R.string.net_error, Toast.LENGTH_LONG).show();
			        	break;
			        }
				super.handleMessage(msg);
			}
        }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, setting result code 1 before finishing instead of using
		// the default back handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
