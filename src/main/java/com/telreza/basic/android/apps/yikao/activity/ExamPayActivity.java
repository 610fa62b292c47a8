/*
 * Shows the exam purchase page in a WebView with JavaScript on and a PayWebViewClient, loading a
 * URL built from the uid, sort and prices extras. Back first walks the WebView history while the
 * content is visible and otherwise returns RESULT_OK to the caller; an analytics event is logged
 * on each resume.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.PayWebViewClient;
import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.HttpParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 试题购买支付页面
 */
public class ExamPayActivity extends BaseZlzsLoadingActivity
{
	WebView webView;

	private String payUrl;

	// 方法：onInitView、onInitData、onLoadData、exitApp、onClick。
	
	@Override
	public final void onInitView()
	{
		super.onInitView();
	}

	@Override
	public final void onInitData()
	{
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.exam_pay);
	}

	@Override
	public final void onLoadData()
	{
		webView = (WebView) findViewById(R.id.activity_webview_webview);
		WebSettings setting = webView.getSettings();
		// 支持js
		setting.setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayWebViewClient(this));
	}

	@Override
	protected final void exitApp()
	{
		// The title back button calls super.exitApp() instead, so it skips this history walk.
		if (contentLayout.getVisibility() == View.VISIBLE && webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.title_btn_left:// 返回
			super.exitApp();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.activity_yk_webview_layout);
		onLoadData();

		// Without a logged-in user, a toast is shown and finish is requested.
		if(UserSession.userInfo==null)
		{
			showToast("请先登录");
			finish();
		}
		Intent intent = getIntent();
		HttpParams params = new HttpParams();
		params.put("uid", intent.getStringExtra("uid"));
		// sort is read as an int (0 if absent) and sent as text; a missing prices extra becomes
		// the text "null".
		params.put("sort", intent.getIntExtra("sort", 0)+"");
		params.put("prices", intent.getStringExtra("prices")+"");
		// The string HttpRequest.post returns is loaded as the page URL.
		payUrl = HttpRequest.post("http://iapp.example/zlzs/v5/exam/topay", params);
		webView.loadUrl(payUrl);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onEvent(getApplicationContext(), "v5_pay_for_examcode");
	}
}
