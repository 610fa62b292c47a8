/*
 * Shows one web page in a WebView. onInitView reads the "url" and "title" extras, onLoadData sets
 * up the WebView, and onCreate loads the page. CommonWebViewClient keeps navigation inside the
 * view and drives the base activity's loading and network-error views while pages load or fail.
 */
package com.telreza.basic.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import android.graphics.Bitmap;
import android.webkit.WebViewClient;
import com.telreza.basic.android.util.AppUtils;

/**
 * 
 *  基本WEBVIEW
 */
public class CommonWebViewActivity extends BaseZlzsLoadingActivity {
    
    private String url;
    private String title;
    
    WebView webView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.common_web_view_layout);
        // onLoadData binds webView, so it has to run before loadUrl.
        onLoadData();
        webView.loadUrl(url);
    }

    @Override
    public final void onInitView() {
        super.onInitView();
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    public final void onInitData() {
        super.onInitData();
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setVisibility(View.GONE);
        // An empty or missing title falls back to the app name.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText(R.string.app_name);
        }
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        webView = (WebView) findViewById(R.id.activity_common_webview);
        // JavaScript is on for every page this screen opens.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CommonWebViewClient(this));
        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_btn_left:
            exitApp();
            break;
        case R.id.net_error_btn:
            // Retry reloads the url from the extras, not the last page shown.
            webView.loadUrl(url);
            hideNetError();
            break;
        default:
            break;
        }
    }

    /**
     * 链接在本页打开，加载时显示loading，出错时显示网络错误
     */
    static final class CommonWebViewClient extends WebViewClient {
        private final CommonWebViewActivity activity;

        CommonWebViewClient(CommonWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading into the same view and returning true keeps links inside this WebView
            // instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            activity.hideLoading();
            // The error view gets 1 when the network is available and 2 when it isn't.
            activity.showNetError(AppUtils.isNetworkAvailable(activity) ? 1 : 2);
        }
    }
}
