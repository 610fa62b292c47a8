/*
 * Shows a static disclaimer page whose only interaction is the title bar's back button, which
 * closes the screen.
 */
package com.telreza.basic.android.apps.account.more;

import android.os.Bundle;
import android.view.View;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;

/**
 * 类描述：免责声明
 */
public class DisclaimerActivity extends BaseZlzsLoadingActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is inflated; there are no views to bind or listeners to attach.
        inflateContent(R.layout.activity_disclaimer_layout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                ActivityUtils.applyExitAnimation(this);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onInitData() {
        // The title is resolved to a String here, the back button uses the shared back-arrow
        // selector and the right button is hidden.
        titleText.setText(getResources().getString(R.string.activity_diseclaimer_title));
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.selector_title_back); 
    }

}
