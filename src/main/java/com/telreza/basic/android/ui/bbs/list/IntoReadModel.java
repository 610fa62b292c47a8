/*
 * Shows post HTML from the "content" extra as styled text, loading images through MyImageGetter,
 * with a back button that closes the screen. Text longer than 3000 characters first shows only its
 * first 2000, plus a next-page button that replaces them with the whole text.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.ui.base.MyImageGetter;

/**
 * @functional 进入阅读模式Activity
 */
public class IntoReadModel extends Activity implements View.OnClickListener {

	private ScrollView bbsScrollView;
	private Button nextPage, readModelBack;
	private TextView fullText;
	private MyImageGetter imageGetter;// ImageGetter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_intoreadmodel);
		// 获取文本域视图
		imageGetter = new MyImageGetter(this);
		bbsScrollView = (ScrollView) this.findViewById(R.id.bbs_scrollView);
		nextPage = (Button) this.findViewById(R.id.bbs_nextPage);
		readModelBack = (Button) this.findViewById(R.id.readmodel_back);
		fullText = (TextView) this.findViewById(R.id.full_text);
		nextPage.setOnClickListener(this);
		readModelBack.setOnClickListener(this);
		Intent it = getIntent();
		String content = it.getExtras().getString("content");
		ch = Html.fromHtml(content, imageGetter, null);
		Log.v("---------------", ch.length() + "");
		// Example: 3500 characters show the first 2000 and the button; exactly 3000 are shown in
		// full with the button left as the layout sets it.
		if (ch.length() > 3000) {
			CharSequence f = ch.subSequence(0, 2000);
			fullText.setText(f);
			nextPage.setVisibility(View.VISIBLE);
		} else {
			fullText.setText(ch);
		}

	}

	/**
	 * The full decoded text is kept here so onClick can show all of it later.
	 */
	CharSequence ch;

	@Override
	public void onClick(View v) {
		// The next-page button shows the whole text and then hides itself.
		if (v == nextPage) {
			fullText.setText(ch);
			nextPage.setVisibility(View.GONE);

		}
		if (v == readModelBack) {
			finish();
		}

	}

}
