/*
 * Shows a one-message dialog about the user's email. Type "3" shows the "hints_mail" text as
 * given, while types 0, 1 and 2 build a fixed message around that address with the address
 * coloured. Only type 1 shows the second button, which returns RESULT_OK; every button press
 * closes the screen.
 */
package com.telreza.basic.android.apps.account.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;

public class UserHintActivity extends Activity implements OnClickListener{

	String mailAddress = null;
	String hintType = "0";//0 账户未激活  1 邮箱已被注册 2 邮箱无效 3 直接显示传入的内容
	
	TextView titleText = null;
	TextView yesButton = null;
	TextView cancelButton = null;
	ImageView closeIcon;//关闭按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mailAddress = getIntent().getStringExtra("hints_mail");
		hintType = getIntent().getStringExtra("type");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_hint_layout);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);
		titleText = (TextView) findViewById(R.id.activity_common_hint_title);
		closeIcon = (ImageView) findViewById(R.id.activity_common_cancel_icon);
		yesButton = (TextView) findViewById(R.id.activity_common_hint_yes);
		cancelButton = (TextView) findViewById(R.id.activity_common_hint_cancel);
		yesButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeIcon.setVisibility(View.GONE);
		yesButton.setVisibility(View.GONE);
		cancelButton.setText("我知道了");
		if("3".equals(hintType)){
			titleText.setText(mailAddress);
		}else{
			String str = "您注册的邮箱地址为：\n"+mailAddress+"\n";
			if("0".equals(hintType)){
				str+="您的账户尚未激活，系统已向您邮箱发送激活链接，请登录邮箱点击激活链接完成账户激活！";
			}else if("1".equals(hintType)){
				str+="很抱歉，您的邮箱已被注册，您可以通过邮箱找回密码方式找回注册的账号和密码。";
				yesButton.setText("通过邮箱找回密码");
				yesButton.setVisibility(View.VISIBLE);
				cancelButton.setText("取消");
			}else if("2".equals(hintType)){
				str+="很抱歉，您的邮箱地址不存在或者格式有误，请您设置正确的邮箱地址，绑定邮箱是为了避免他人占用和方便找回密码，保障账户安全";
			}
	        SpannableString ss = new SpannableString(str);  
	        
	        // The prefix before the address is 10 characters, so index 10 is its newline; the span
	        // covers that newline and the address. For example, a 12-character address gives 10 to
	        // 23, exclusive.
	        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2172ae)),   
	        		10,mailAddress.length()+10+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	        
			titleText.setText(ss);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.activity_common_hint_yes){
			// Only the yes button reports RESULT_OK; the cancel button leaves the default
			// RESULT_CANCELED.
			setResult(RESULT_OK);
		}
		finish();
	}

}
