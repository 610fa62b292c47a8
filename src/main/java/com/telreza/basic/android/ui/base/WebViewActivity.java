/*
 * Shows the page named by the "URL" intent extra in a WebView, with a LoadingProcessView bar above
 * it. MyWebChromeClient turns page progress into realProgress and runs a TimerTask on
 * LogicFace.timer. Every 350 ms the task raises currentProgress by 5, never above realProgress,
 * and asks processhandler to redraw the bar. Once the bar reaches 95, or the page reports 100,
 * closeTimer stops the task and the WebView is placed in the content area. syncObj guards the
 * progress fields, which the timer thread and the UI thread share. The back key steps back through
 * web history first.
 */
package com.telreza.basic.android.ui.base;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;

import java.util.TimerTask;

public class WebViewActivity extends AppActivity implements View.OnClickListener, View.OnTouchListener{
	private WebView webView = null;
	
	private TextView regiTextView;
	private Button webButton;
	private ImageView webImg;
	
	private RelativeLayout content;
	protected LoadingProcessView lpv = null;
	protected RelativeLayout process = null;
	private int processHeight = 20;
	/**
	 * Static fields, so they are shared by every instance of this activity.
	 */
	protected static int currentProgress = 0;			//当前进度
	private static int realProgress = 0;					//真实进度
	private static int increase = 5;								//递增步长
	protected TimerTask progressTask = null;
	protected boolean isProgressVisible = false;
	protected Object syncObj = new Object();
	protected static final long REFRESHTIME = 350;
	private boolean loaded = false;
	/**是否已响应按钮*/
	private boolean isExcuted;
	
	/**是否为微博页面*/
	private boolean isMicroBlog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or the window feature cannot be requested.
		super.requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webview);
        
        findViewById(R.id.title_login_webview).setVisibility(View.GONE);
        lpv = new LoadingProcessView(this);
        regiTextView = (TextView) findViewById(R.id.set_title_webview);
        regiTextView.setText(R.string.title_register);
        webButton = (Button)findViewById(R.id.title_action_webview);
        webImg = (ImageView)findViewById(R.id.image_fling_mark_webview);

        webButton.setVisibility(View.GONE);
        webImg.setVisibility(View.GONE);
        
        process = (RelativeLayout) this.findViewById(R.id.widget_process);
		// Scales the 20-unit height by screen density. Example: density 1.5 gives 30 px.
		process.getLayoutParams().height = (int)(processHeight * LogicFace.density);
		// Index 0 puts the bar behind any children the container already has.
		process.addView(lpv, 0, new FrameLayout.LayoutParams(-1, -1));
        content = (RelativeLayout) this.findViewById(R.id.web_body);
        
        // Built in code and kept out of the layout until progress completes in onProgressChanged.
        webView = new WebView(this);
		webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		webView.setWebChromeClient(new MyWebChromeClient());
	    webView.setWebViewClient(new MyWebViewClient());
		WebSettings sets = webView.getSettings();  
        sets.setJavaScriptCanOpenWindowsAutomatically(true);  
        sets.setJavaScriptEnabled(true);  
        sets.setAllowFileAccess(true);  
        sets.setPluginsEnabled(true);  
            sets.setSaveFormData(true);  
            sets.setAllowFileAccess(true);  
        sets.setLoadsImagesAutomatically(true);  
		 // 设置可以支持缩放  
         sets.setSupportZoom(true);  
         sets.setBuiltInZoomControls(true);
		 
		 String url = getIntent().getStringExtra("URL");
		 if(url.equals("http://touch.microblog.example/")){
			 isMicroBlog = true;
		 }
		 webView.loadUrl(url);
	}

	

	@Override
	protected void onStart() {
		super.onStart();
		
	}



	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows the load started in onCreate, so only later resumes reload the
		// page.
		if(!loaded) {
			loaded = true;
		} else {
			webView.reload();
		}
		
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		isExcuted = false;
	}



	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	//返回键：网页可后退时后退
	public boolean onKeyDown(int keyCoder,KeyEvent event){
		boolean result;
		// Moves back within the WebView while it has history; otherwise the default back handling
		// runs.
		if(keyCoder == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
			result = true;
		}else{
			result = super.onKeyDown(keyCoder, event);
		}
		return result;
	}
	
	/**
	 * Created on the thread that builds the activity, so messages from the timer thread are
	 * handled there. That is why the bar is redrawn and hidden through this handler.
	 */
	protected Handler processhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOADFINISH:
				if(process !=  null ){
					process.setVisibility(View.GONE);
				}
				mDidStopLoad = false;
				break;
			case ISLOADING:
				if(lpv != null)	lpv.invalidate();
				break;
			}
			super.handleMessage(msg);
		};
	};
	private final int LOADFINISH = 0;
	private final int ISLOADING = 1;
	protected final int FINISH = 100;
	class MyWebChromeClient extends WebChromeClient{
		public void onProgressChanged(WebView view, final int progress) {
			if (progress > 30) {
				processhandler.sendMessage(processhandler.obtainMessage(ISLOADING, ""+progress));
			}
			// Built at most once per load. closeTimer nulls it, because a cancelled TimerTask
			// cannot be scheduled again.
			if (progressTask == null) {
				progressTask = new TimerTask() {// 分时取得进度值
					@Override
					public void run() {
						synchronized (syncObj) {
							currentProgress += increase;
							if (currentProgress <= realProgress && lpv != null) {
								lpv.setProgress(currentProgress, true);
								processhandler.sendMessage(processhandler.obtainMessage(ISLOADING, null));
							} else {
								currentProgress -= increase;
							}
						}
					}
				};
			}
			// Schedules only while the bar is not yet visible: first run after 20 ms, then every
			// REFRESHTIME.
			if (!isProgressVisible) {
				isProgressVisible = true;
				if (process != null && !mDidStopLoad) {
					process.setVisibility(View.VISIBLE);
				}
				LogicFace.timer.schedule(progressTask, 20, REFRESHTIME);// 自动延时刷新
			}
			
			// Maps progress 0..100 to 75..100. Example: 0 gives 75, 40 gives 85, 99 gives 99, and
			// only 100 gives 100.
			realProgress = (progress + 300) >> 2;// 取得实时进度
			if (currentProgress >= 95 || realProgress == 100) {// 如果完成，退出自动延时
				
				closeTimer();
				// Only a real 100 hides the bar. In the 95 case the animation still stops and the
				// bar is set full.
				if (progress == FINISH) {// 加载完成，进度条消失
					if (lpv != null) {
						lpv.setProgress(progress, false);
					}
					processhandler.sendMessage(processhandler.obtainMessage(LOADFINISH, null));
				}	
				// Clears the container and adds the WebView each time this branch runs, so the
				// view ends up there exactly once.
				content.removeAllViews();
				content.addView(webView);
				webView.requestFocus();
			}

			// The window progress feature uses a 0..10000 scale, hence the factor of 100.
			WebViewActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
			super.onProgressChanged(view, progress);
		}
	}
	class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Loads every link in this same WebView instead of handing it to another app.
		    view.loadUrl(url);
		    return true;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();// 证书错误时停止加载
		}
	}
	protected void closeTimer() {
		// Holding syncObj keeps a timer tick from running partway through this reset.
		synchronized (syncObj) {
			if (progressTask != null)
				progressTask.cancel();
			if (lpv != null)
				lpv.setProgress(FINISH, false);
			// Resetting these lets the next progress callback build and schedule a new task.
			currentProgress = 0;
			isProgressVisible = false;
			progressTask = null;
		}
	}
	/**
	 * While true, onProgressChanged does not show the bar. A LOADFINISH message clears it.
	 */
	protected boolean mDidStopLoad = false;
	
	
}
