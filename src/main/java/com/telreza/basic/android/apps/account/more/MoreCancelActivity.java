/*
 * Shows a full-screen confirmation prompt whose hint, button labels and icon visibility come from
 * intent extras, and reports the pressed button through the "type" extra of the result. Extras are
 * read in onCreate and bound to the inflated views; a tap on either button sets the result and
 * finishes the screen.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：通用退出提示
 */
public class MoreCancelActivity extends Activity implements OnClickListener{

	private String hints = null;
	private String resultType;
	private String okText;
	private String cancelText;
	
	private TextView titleView = null;
	private TextView yesView = null;
	private TextView cancelView = null;
	private ImageView cancelIcon;
	
	private boolean goneFlag;
	private boolean lineFlag;
	private boolean okGoneFlag;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
    	// Missing string extras come back null; "gone" and "okgone" default to false, so the
    	// cancel icon and the yes button show unless the caller hides them.
    	resultType = getIntent().getStringExtra("type");
    	hints = getIntent().getStringExtra("hints");
    	okText = getIntent().getStringExtra("ok");
    	cancelText = getIntent().getStringExtra("cancel");
    	goneFlag = getIntent().getBooleanExtra("gone", false);
    	lineFlag = getIntent().getBooleanExtra("line", true);
    	okGoneFlag = getIntent().getBooleanExtra("okgone", false);
        super.onCreate(savedInstanceState);   
        
        setContentView(R.layout.activity_common_hint_layout);
        // Overrides the window's default size so the prompt covers the whole screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cancelIcon = (ImageView) findViewById(R.id.activity_common_cancel_icon);
        titleView = (TextView) findViewById(R.id.activity_common_hint_title);
        yesView = (TextView)findViewById(R.id.activity_common_hint_yes);
		cancelView = (TextView)findViewById(R.id.activity_common_hint_cancel);
		
		// Only these two views get this listener, so onClick's else branch always means the cancel
		// view.
		yesView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		titleView.setText(hints);
		yesView.setText(okText);
		cancelView.setText(cancelText);
		
		if(goneFlag){
			cancelIcon.setVisibility(View.GONE);
		}else{
			cancelIcon.setVisibility(View.VISIBLE);
		}
		
		if (okGoneFlag) {
			yesView.setVisibility(View.GONE);
		}else{
			yesView.setVisibility(View.VISIBLE);
		}

		
    }  
    @Override
    protected void onPause() {
    	super.onPause();
    	// Reports pause and resume to the Umeng analytics agent so it can track time spent on this
    	// screen.
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.activity_common_hint_yes){
			// Both branches of each resultType check build the same result: RESULT_OK with type
			// "0" for the yes view and type "1" for the cancel view, so callers have to read the
			// "type" extra, not the result code, to tell the buttons apart.
			if ("1".equals(resultType)) {
				Intent intent = new Intent();
				intent.putExtra("type", "0");
				setResult(Activity.RESULT_OK, intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", "0");
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			
		}else{
			
			if ("1".equals(resultType)) {
				Intent intent = new Intent();
				intent.putExtra("type", "1");
				setResult(Activity.RESULT_OK, intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", "1");
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}
		
		
	}

   
}
