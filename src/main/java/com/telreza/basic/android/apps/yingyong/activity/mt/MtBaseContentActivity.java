/*
 * Shared base for the calculator detail pages. It reads four string resource ids from the
 * launching Intent, binds the common input, clear, count and description views, and fills in the
 * descriptions. onInitView stores the extras and onLoadData looks up the views and shows the
 * texts; the subclasses shown call super.onLoadData after inflating their layout and before they
 * use inputText or the buttons. Clicks on the clear and count buttons go to the activity's
 * onClick, which each subclass overrides.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;

public class MtBaseContentActivity extends BaseZlzsActivity {
    protected LinearLayout inputLayout = null;
    protected ImageView clearButton = null;
    protected ImageView countButton = null;
    
    //数值输入栏
    protected TextView inputText = null;
    
    /**
     * 正常
     * 表达
     * 注意
     * 参考值
     */
    protected TextView normalView = null;
    protected TextView expressionView = null;
    protected TextView attentionView = null;
    protected TextView referenceLabel = null;
    protected TextView referenceValueView = null;

    /**
     * These hold resource ids from the Intent; each is 0 when its extra is absent.
     */
    private int normalValue = 0;
    private int expressionValue = 0;
    private int attentionValue = 0;
    private int referenceValue = 0;
    
    /**
     * Lets a subclass replace the normal and expression texts by resource id once onLoadData has
     * found those views.
     */
    protected final void showNormalAndExpression(int normal, int expression) {
        normalView.setText(normal);
        expressionView.setText(expression);
    }
    
    @Override
    public final void onInitView() {
        // This method is final, so every subclass reads the same four keys that
        // MedicalToolsActivity.startContentActivity writes.
        Intent intent = getIntent();
        normalValue = intent.getIntExtra("normalValueId", 0);
        expressionValue = intent.getIntExtra("expressionValueId", 0);
        attentionValue = intent.getIntExtra("attensionValueId", 0);
        referenceValue = intent.getIntExtra("referenceValueId", 0);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        
        inputLayout = (LinearLayout) findViewById(R.id.view_yingyong_mt_content_input_layout);
        inputText = (TextView) findViewById(R.id.view_yingyong_mt_content_input_tv);
        clearButton = (ImageView) findViewById(R.id.view_yingyong_mt_content_input_iv_clear);
        countButton = (ImageView) findViewById(R.id.view_yingyong_mt_content_result_iv_count);
        
        // Both buttons report to this activity's onClick, which subclasses override and switch on
        // these ids.
        clearButton.setOnClickListener(this);
        countButton.setOnClickListener(this);
        
        normalView = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_normal_value);
        expressionView = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_expression_value);
        attentionView = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_attension_vaule);
        referenceLabel = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_reference);
        referenceValueView = (TextView) findViewById(R.id.view_yingyong_mt_content_tv_reference_value);
        
        normalView.setText(normalValue);
        expressionView.setText(expressionValue);
        attentionView.setText(attentionValue);
        // A reference id of 0 means there is no reference text. Both the label and its value are
        // then removed with GONE, so they take no space in the layout.
        if(referenceValue == 0) {
            referenceLabel.setVisibility(View.GONE);
            referenceValueView.setVisibility(View.GONE);
        }else {
            referenceValueView.setText(referenceValue);
        }
    }
    
}
