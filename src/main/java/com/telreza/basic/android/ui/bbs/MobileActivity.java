/*
 * Collects a mobile number to activate the current account and asks the server to send an SMS for
 * it. The number is checked locally first, and isSendingReq blocks a second request until the
 * handler gets a reply. A regmsg of 24 moves on to FanActivity with the uid, number and stored
 * credentials; codes 34 to 37 show toasts, and 303 and 304 are network errors. The progress dialog
 * is shown while the request is pending and dismissed on every reply code the handler handles.
 */
package com.telreza.basic.android.ui.bbs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.json.Request;
import com.telreza.basic.android.ui.base.AppActivity;
import org.json.JSONObject;
import com.telreza.basic.android.util.PatternUtil;

public class MobileActivity extends AppActivity implements View.OnClickListener{
	EditText et_mobile;
	Button btn_next;
	String phone;
    private ProgressDialog pd;
    private boolean isSendingReq ;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile);
		initView();
		Intent from = getIntent();
		// A "phone" extra prefills the field so the user can resend to the same number.
		if(from.getStringExtra("phone") !=null){
			phone = from.getStringExtra("phone");
			et_mobile.setText(phone);
		}
		pd = new ProgressDialog(MobileActivity.this);
	}
    
    @Override
    protected void initTitleButton() {
        super.initTitleButton();
        loginButton.setVisibility(View.GONE);
        iButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        titleView.setText("激活账号");
    }

	public void initView(){
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}
	 


	
	@Override
	public void onClick(View v) {
		phone = et_mobile.getText().toString();
			// Validation runs before the guard, so a bad number never sets isSendingReq.
			if(!PatternUtil.patternPhoneNumber(phone)){
				Toast.makeText(this, "手机号格式错误", Toast.LENGTH_LONG).show();
				et_mobile.requestFocus();
				return;
			}
			
		if (!isSendingReq){
			isSendingReq = true;

			if (pd != null){
				pd.setTitle("提示");
				pd.setMessage("正在处理,请稍后...");
			}
		    // The query uses FusionField.uid and the typed phone; the reply arrives on handler
		    // with what set to 300, 303 or 304.
		    Request request = new Request("https://auth.medforum.example/mobilereg/send_sms?uid="+FusionField.uid+"&mobile="+phone);
            request.setHandler(handler);
			request.sendGetRequest();				      	
			// pd is created in onCreate, so it is non-null by the time a click arrives.
			pd.show();
		}
	}
	   
	  Handler handler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	switch(msg.what) {
			    	
                    case 300:
                        if (pd != null){
                            pd.dismiss();
                        }
                        isSendingReq = false;
					    JSONObject JSON =  (JSONObject) msg.obj;
					    // A missing regmsg or any code outside 24 and 34 to 37 just closes the
					    // dialog without a message.
					    if (JSON != null && JSON.has("regmsg")) {
					    	 switch (JSON.optInt("regmsg")) {
						    	    case 24:
						    	    	Bundle bundle = new Bundle();    
						    	    	// FusionField.uid must be numeric text here, or
						    	    	// Integer.valueOf throws.
						    	    	bundle.putInt("uid", Integer.valueOf(FusionField.uid));   
						    	    	bundle.putString("number", phone);   
						    	    	bundle.putString("username",FusionField.userId);
						    	    	bundle.putString("password",FusionField.password);
						    	    	Intent intent = new Intent(MobileActivity.this, FanActivity.class );    
						    	    	intent.putExtras(bundle); 
						                MobileActivity.this.startActivity(intent);
						                // Closes this screen so Back from FanActivity does not
						                // return to the number entry.
						                MobileActivity.this.finish();
							    		break;	    
						    	    case 37:
						    	    	LogicFace.getInstance().showToast(R.string.send_fail);				                    
							    		break;	    
						    	    case 36:
						    	    	LogicFace.getInstance().showToast(R.string.use_tomuch);							                    
							    		break;	    
						    	    case 35:
						    	    	LogicFace.getInstance().showToast(R.string.send_tomuch);				                    
							    		break;	    
						    	    case 34:
						    	    	LogicFace.getInstance().showToast(R.string.phonenumber_had_use);
							    		break;
							    		
						    	 }
					    	
					    }
                        break;
				    // Both network failure codes close the dialog, warn the user and allow a new
				    // attempt.
				    case 304:
                        if (pd != null){
                            pd.dismiss();
                        }
				        Toast.makeText(MobileActivity.this,"网络链接错误",Toast.LENGTH_SHORT).show();
				        isSendingReq = false;
				    	break;
				    case 303:
				        if (pd != null){
				            pd.dismiss();
				        }
                        Toast.makeText(MobileActivity.this,"网络链接错误",Toast.LENGTH_SHORT).show();
                        isSendingReq = false;
					    break;
		    	}
		    }
	 };
	
}
