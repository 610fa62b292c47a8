/*
 * Every navigation and page start is checked for a non-empty code query parameter. When one
 * appears, the activity gets RESULT_OK with code and is_success and finishes. Otherwise the page
 * loads in this WebView, and the loading indicator shows until the page finishes or fails.
 */
package com.telreza.basic.android.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telreza.basic.android.BaseZlzsLoadingActivity;

/**
 * 支付页面的WebViewClient：链接在本页打开，加载时显示loading，出错时显示网络错误；
 * 支付完成后返回的页面带有code参数（激活码），此时把code交回调用的页面并关闭支付页面
 */
public class PayWebViewClient extends WebViewClient {

	private final BaseZlzsLoadingActivity activity;

	public PayWebViewClient(BaseZlzsLoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!finishIfPaid(url)) {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The check is repeated here because a page loaded directly with loadUrl does not pass
		// through shouldOverrideUrlLoading.
		if (!finishIfPaid(url)) {
			activity.showLoading();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.hideLoading();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.hideLoading();
		// Passes 1 when a network is available and 2 when not.
		activity.showNetError(AppUtils.isNetworkAvailable(activity) ? 1 : 2);
	}

	private boolean finishIfPaid(String url) {
		Uri uri = url == null ? null : Uri.parse(url);
		// getQueryParameter throws on non-hierarchical URIs such as mailto:, so those count as
		// unpaid.
		String code = uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter("code");
		if (code == null || code.length() == 0) {
			return false;
		}
		Intent data = new Intent();
		data.putExtra("code", code);
		data.putExtra("is_success", true);
		activity.setResult(BaseZlzsLoadingActivity.RESULT_OK, data);
		activity.finish();
		return true;
	}
}
