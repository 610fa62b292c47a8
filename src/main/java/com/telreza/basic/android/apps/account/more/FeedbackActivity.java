/*
 * Collects free-text feedback plus an optional contact and posts both to a feedback endpoint. The
 * send button checks the contact as an email, phone number, QQ number or 86-prefixed phone before
 * calling onDataLoaded, which issues the request guarded by loadingFlags[0]. Leaving through the
 * back button or through the overridden exitApp goes through confirmExit, which asks for
 * confirmation in a hint screen once content has been typed. A successful send closes the screen
 * directly, without that prompt.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.ValidateUtils;
import com.jky.struct2.http.core.HttpParams;

/**
 * 类描述：反馈建议
 */
public class FeedbackActivity extends BaseZlzsLoadingActivity {
    
    EditText contentEdit = null;
    EditText contactEdit = null;
    TextView countText = null;
    
    @Override
    protected final void onResponseSuccess(String httpResponse, int requestCode) {
    	super.onResponseSuccess(httpResponse, requestCode);
    	// After a successful post the screen closes through super.exitApp, skipping the
    	// confirmation this class adds in its own exitApp.
    	showToast(R.string.setting_feedback_send_success);
    	super.exitApp();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_feedback_layout);
        onLoadData(); 
    }


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
            // Request code 1 comes from confirmExit's hint screen; only RESULT_OK from it closes
            // the screen, and any other result leaves the draft in place.
            case 1:
            	if (resultCode == Activity.RESULT_OK) {
            		super.exitApp();
                }
                break;
            default:
                break;
        }
	}
	
    /**
     * 函数功能说明 退出的时候提示对话框
     */
    private void confirmExit() {
        // Checks the raw, untrimmed length, so even whitespace-only content brings up the
        // confirmation.
        if (contentEdit.getText().toString().length() > 0) {
            Intent intent = new Intent(FeedbackActivity.this, CommonHintActivity.class);
            intent.putExtra("hints", getResources().getString(R.string.common_exit_comment));
            startActivityForResult(intent, 1);
        } else {
          super.exitApp(); 
        }
    }
    
    @Override
    protected final void exitApp() {
    	 // Routing exitApp through confirmExit gives every exitApp caller the prompt, while this
    	 // class calls super.exitApp where it must leave unconditionally.
    	 confirmExit();
    }
    
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_btn_left:
            	AppUtils.hideKeyboard(this);
                confirmExit();
                break;
            case R.id.title_btn_right:
               AppUtils.hideKeyboard(this);
               String content = contentEdit.getText().toString().trim();
               String contact = contactEdit.getText().toString().trim();
               // The length is taken before inner spaces are stripped below, so the length bounds
               // in the later branches count those spaces: "+86 " followed by 11 digits has length
               // 15 and misses the length-14 +86 branch.
               int contactLength = contact.length();
               
               boolean flag = false;
               if("".equals(content)){
             	  showToast(R.string.setting_feedback_no_content);
             	  break;
               }else if("".equals(contact)){//未填写不验证
             	  flag = true;
               }else{
            	   contact = contact.replaceAll(" ", "");
             	   // Branches are tried in order and the first match wins: +86 needs 14 characters
             	   // (+86 plus 11 digits), 86 needs 13, and a QQ number 5 to 10. A contact of
             	   // exactly 11 characters that fits none of the earlier tests gets a final
             	   // isPhone check, and anything else leaves flag false.
             	   if(ValidateUtils.isEmail(contact)){
                 	  //验证是否为邮箱
                 	  flag = true;
                   }else if(ValidateUtils.isPhone(contact)){
                 	  //验证是否为手机号
                 	  flag = true;
                   }else if(ValidateUtils.isQq(contact) && contactLength >= 5 && contactLength <= 10){
                 	  //验证是否为QQ号
                 	  flag = true;
                   }else if(contact.indexOf("+86") == 0 && ValidateUtils.isPhone(contact.substring(3)) && contactLength == 14){
                     //以+86开头的手机号
                   	 flag = true;
                   }else if(contact.indexOf("86") == 0 && ValidateUtils.isPhone(contact.substring(2)) && contactLength == 13){
                     //以86开头的手机号
                   	 flag = true;
                   }else if(contactLength == 11){
                     //11位时按手机号验证
                   	 flag = ValidateUtils.isPhone(contact);
                   }
               }
               if(flag){	
            	   AppUtils.hideKeyboard(this);
              	  // Content and the cleaned contact reach onDataLoaded as varargs, in that order.
              	  onDataLoaded(0, content, contact);
              }else{
              	  showToast(R.string.setting_feedback_err_contacts);
            	  break;
              }
                break;
                
            case R.id.net_error_btn://点击重新加载
            	// The retry button only shows a toast asking the user to resend; it does not
            	// repeat the request.
            	showToast("请" + getResources().getString(R.string.register_re_send));
            	break;
            default:
                break;
        }
    }

    @Override
    public final void onInitData() {
        titleText.setText(R.string.setting_suggest);
        rightButton.setText(R.string.setting_feedback_send);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.selector_title_back); 
    }

    @Override
    public final void onLoadData() {
        countText = (TextView) findViewById(R.id.activity_feedback_tv_count);
        contactEdit = (EditText) findViewById(R.id.activity_feedback_edit_contact);
        contentEdit = (EditText) findViewById(R.id.activity_feedback_edit_content);
        
  
        // Only the content field is watched, so countText shows the content's character count.
        contentEdit.addTextChangedListener(new CommentWatcher(this));
    }
    
    @Override
	public final void onDataLoaded(int flag, Object... params) {
    	super.onDataLoaded(flag, params);
    	String content = params[0].toString();
    	String contact = params[1].toString();
    	
    	// loadingFlags[0] stops a second tap from posting again while this request is marked in
    	// progress; it is set here and not cleared in this class.
    	if (!loadingFlags[0]) {
			showLoading();
			loadingFlags[0] = true;
			HttpParams httpParams = new HttpParams();
			httpParams.put("content", content);
			httpParams.put("app", "9");

			// Any accepted contact, whether email, phone or QQ number, is sent under the "email"
			// key, and the key is left out when the contact is empty.
			if (contact != null && contact.length() > 0) {
				httpParams.put("email", contact);
			}
			
			httpRequest.post("http://api.feedback.example/common/feedback", httpParams, requestCallback, 0);
		}
    }
	
	
    @Override
    public final void onNetworkError(int flag, int errorEvent) {
    	// Hides the spinner that onDataLoaded showed, then reports the error.
    	hideLoading();
    	showNetErrorToast(flag);
    }
    

    /** 输入反馈内容时显示已输入的字数 */
    static final class CommentWatcher implements TextWatcher {
        private final FeedbackActivity activity;

        CommentWatcher(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged gets the final text, so its length is the count after each edit,
            // including spaces and line breaks.
            activity.countText.setText(String.valueOf(s.length()));
        }
    }
}
