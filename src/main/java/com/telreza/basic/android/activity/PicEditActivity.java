/*
 * Shows a picture from the "path" extra above a text box and returns the caption the user enters.
 * Save sends back the path and the trimmed text with RESULT_OK, using a default string when the
 * box is empty; cancel leaves without setting a result. The decoded bitmap belongs to this screen
 * and is recycled in onDestroy.
 */
package com.telreza.basic.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.BitmapUtil;
import com.jky.struct2.util.ScreenUtils;

/**
 * 图片处理对话框
 * 
 */
public class PicEditActivity extends BaseZlzsActivity {
    /**
     * 编辑文本框
     */
    private EditText editText;
    private ImageView imageView;
    private Bitmap bitmap;
    /**
     * 编辑后的内容
     */
    private String text = null;
    private String path = null;

    @Override
    public final void onInitView() {
        super.onInitView();
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_pic_edit_layout);
        // onLoadData needs path, which onInitView sets.
        onLoadData();

    }

    @Override
    public final void onInitData() {
        super.onInitData();
        titleText.setText(R.string.deal_img);
        leftButton.setText(R.string.cancel);
        rightButton.setText(R.string.save);
    }

    @Override
    public final void onLoadData() {
        editText = (EditText) findViewById(R.id.activity_pic_edit_layout_edt);
        imageView = (ImageView) findViewById(R.id.activity_pic_edit_layout_iv);

        if (!TextUtils.isEmpty(path)) {
            // Decodes with the screen width as both bounds. With no path, bitmap stays null and
            // the view is given null.
            bitmap = BitmapUtil.decodeFile(ScreenUtils.getInstance(this).screenWidth, ScreenUtils.getInstance(this).screenWidth, path);
        }

        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected final void exitApp() {
        super.exitApp();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

        case R.id.title_btn_right:
            text = editText.getText().toString();

            if (text != null) {
                text = text.trim();
            }

            // Input made only of whitespace counts as empty, so "  " becomes the no_edit_content
            // string.
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.no_edit_content);
            }

            Intent intent = new Intent();
            intent.putExtra("path", path);
            intent.putExtra("title", text);
            setResult(RESULT_OK, intent);
            // Calls finish directly instead of exitApp, so the result set above goes back.
            finish();
            break;
        case R.id.title_btn_left:
            // Cancel sets no result.
            super.exitApp();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the pixel memory, and the field is set to null so the recycled bitmap isn't used
        // again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }
}
