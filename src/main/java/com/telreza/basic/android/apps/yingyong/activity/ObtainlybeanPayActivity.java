/*
 * Opens a payment page in a WebView and reports back to its caller. onLoadData builds the page URL
 * from the uid and num extras, enables JavaScript and installs PayWebViewClient, and onCreate then
 * loads that URL. Leaving always sets RESULT_OK with an is_success extra holding paySuccess, which
 * ObtainIyiBeanActivity reads for request code 1.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.PayWebViewClient;
import com.jky.struct2.http.core.HttpParams;
import com.umeng.analytics.MobclickAgent;

public class ObtainlybeanPayActivity extends BaseZlzsLoadingActivity {

	WebView webView;

	private String payUrl;

	/**
	 * Starts false; its value at exit is what the caller receives as is_success.
	 */
	boolean paySuccess = false;

	@Override
	public final void onInitData() {
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.yingyong_get__buy_aiyidou);
	}

	@Override
	public final void onLoadData() {
		Intent intent = getIntent();
		HttpParams mParams = new HttpParams();
		mParams.put("uid", intent.getStringExtra("uid"));
		mParams.put("num", intent.getStringExtra("num"));
		// uid and num go into the payment URL as query parameters; num is the bean count of the
		// tier chosen by the caller.
		payUrl = httpRequest.buildUrl("http://app.example/zlzs/v6/ext/topay", mParams);

		webView = (WebView) findViewById(R.id.activity_webview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayWebViewClient(this));
	}

	@Override
	protected final void exitApp() {
		// Steps back through page history while the content is visible and history exists;
		// otherwise it returns the result and closes.
		if (contentLayout.getVisibility() == View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
		} else {
			Intent data = new Intent();
			data.putExtra("is_success", paySuccess);
			setResult(RESULT_OK, data);
			finish();
		}
		// Runs in both branches, including a plain step back inside the page.
		ActivityUtils.exitAnimation(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The title back button skips page history and always closes with the result.
		if (v.getId() == R.id.title_btn_left) {
			Intent data = new Intent();
			data.putExtra("is_success", paySuccess);
			setResult(RESULT_OK, data);
			finish();
			ActivityUtils.exitAnimation(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yk_webview_layout);
		onLoadData();
		if (UserSession.userInfo == null) {
			showToast("请先登录");
			finish();
		}
		webView.loadUrl(payUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getApplicationContext(), "v5_pay_for_examcode");
	}

}
