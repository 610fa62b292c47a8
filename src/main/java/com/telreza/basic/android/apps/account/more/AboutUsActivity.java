/*
 * Shows an about screen whose website, phone and mailbox rows each pass their displayed text to
 * another app: a browser through ACTION_VIEW, the dialer through ACTION_DIAL, or a mail client
 * through ACTION_SEND. onCreate inflates the layout and then calls onLoadData, which binds the
 * text views and wires the rows to onClick, so the fields onClick reads are set before any tap is
 * possible.
 */
package com.telreza.basic.android.apps.account.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.utils.PhoneUtils;

/**
 * 类描述：关于我们
 */
public class AboutUsActivity extends BaseZlzsLoadingActivity {
    
    private TextView urlText;
    private TextView telText;
    private TextView mailText;
    private TextView versionText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onLoadData, whose findViewById lookups need the inflated layout.
        inflateContent(R.layout.activity_about_us_layout);
        onLoadData(); 
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Uri uri = null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                ActivityUtils.applyExitAnimation(this);
                break;
            case R.id.activity_about_us_ll_url:
                uri = Uri.parse("http://"+urlText.getText().toString().trim());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.activity_about_us_ll_tel:
            	PhoneUtils.checkPhoneState(getApplicationContext());
    			// When canCall reports that the device cannot place calls, a toast is shown and
    			// the dialer is never opened.
    			if(!PhoneUtils.canCall(getApplicationContext())){
    				showToast(getResources().getString(R.string.register_about_us_na_mis));
    				break;
    			}
    			
                intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // starts the call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+ telText.getText().toString().trim()));
                startActivity(intent);
                break;
            case R.id.activity_about_us_ll_mailbox:
                intent = new Intent(android.content.Intent.ACTION_SEND);
                // EXTRA_EMAIL expects a String array of recipients, hence the one-element array.
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailText.getText().toString().trim() });
                // The message/rfc822 type narrows the chooser to apps that handle email.
                intent.setType("message/rfc822");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onInitData() {
        titleText.setText(R.string.setting_about);
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.selector_title_back); 
    }

    @Override
    public final void onLoadData() {
        findViewById(R.id.activity_about_us_ll_url).setOnClickListener(this);
        findViewById(R.id.activity_about_us_ll_tel).setOnClickListener(this);
        findViewById(R.id.activity_about_us_ll_mailbox).setOnClickListener(this);
        
        versionText = (TextView) findViewById(R.id.activity_about_us_tv_current_version);
        urlText = (TextView) findViewById(R.id.activity_about_us_tv_neturl);
        telText = (TextView) findViewById(R.id.activity_about_us_tv_tel);
        mailText = (TextView) findViewById(R.id.activity_about_us_tv_mail);
        // The package's version name is fed into the current_verson format string, so the label
        // follows the installed version.
        versionText.setText(getString(R.string.current_verson, AppUtils.getVersionName(getPackageName(), getApplicationContext()))); 
    }

}
