/*
 * Adds a loading overlay, a network-error overlay and a configured HTTP client to the base screen.
 * Both overlays start as ViewStubs found in onCreate; each is inflated on its first show and only
 * toggled after that. Replies reach the screen through requestCallback. A success goes to
 * handleResponse, which parses the body and routes code 200 to onResponseSuccess and any other
 * code to onResponseError. A failure goes to onNetworkError. Each reply clears the loadingFlags
 * slot whose index equals its request code.
 */
package com.telreza.basic.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.util.DeviceUtils;
import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.RequestCallback;
import com.jky.struct2.http.entity.ResponseInfo;
import com.jky.struct2.util.ClientInfo;

import org.json.JSONException;

/**
 * 加载数据，加载动画，网络错误等<br>
 * 
 * 含网络错误界面的主界面<br>
 * 包含加载loading中<br>
 *
 */
public class BaseZlzsLoadingActivity extends BaseZlzsActivity {

	/**
	 * Null when the layout lacks the id, since findViewById returns null; showLoading then shows
	 * nothing.
	 */
	private ViewStub loadingStub;
	private ViewStub netErrorStub;

	/** 网络错误的界面 */
	private ImageView netErrorImage;
	private Button retryButton;
	private ViewGroup netErrorView;
	private RotateAnimation rotateAnimation;
	private ViewGroup loadingView;
	private ImageView refreshIcon;
	
	/**	网络请求 */
	public HttpRequest httpRequest;
	/**	加载标志 */
	public boolean[] loadingFlags = new boolean[8];
	/**	每次数据返回时调用 */
	public RequestCallback<ResponseInfo> requestCallback = new LoadingRequestCallback(this);

	/**
	 * 请求网络时出错调用<br>
	 *
	 * @param errorStatus	返回的网络状态
	 * @param requestCode	请求的CODE
	 * 
	 */
	public void onNetworkError(int errorStatus, int requestCode) {
		// The spinner is hidden first, so only the error overlay stays up.
		hideLoading();
		showNetError(errorStatus);
	}

	/**
	 * 请求网络返回标志<br>
	 *
	 * @param status	标识请求
	 * @param params	返回的参数
	 * 
	 */
	public void onDataLoaded(int status, Object... params) {
		// Clears a showing error overlay once data arrives.
		hideNetError();
	}
	
	/**
	 * Error to show<br>
	 * @param errorStatus	错误
	 * @param httpRequestCode	请求的CODE
	 * 
	 */
	protected void onResponseError(RequestError errorStatus, int httpRequestCode) {
		hideLoading();
		// Falls back to the generic data_maintaining text when the parsed error or its message is
		// null.
		if (errorStatus != null && errorStatus.message != null) {
			showToast(errorStatus.message);
		} else {
			showToast(R.string.data_maintaining);
		}
	}

	/**
	 * 从网络请求返回时，检查返回的数据是否正确，error message，成功还是失败如何处理<br>
	 * 
	 * @param response	返回的json字符串
	 * @param httpRequestCode	请求CODE
	 */
	public final void handleResponse(String response, int httpRequestCode) {
		
		try {
			//解析出状态对象
			ResponseParser.getInstance();
			RequestError errorStatus = ResponseParser.parse(response);
			
			// The code parsed from the reply text, not the transport status, picks the path; on
			// 200 its data field is handed on as the payload.
			if (errorStatus.code == 200) {
				// 执行数据处理
				onResponseSuccess(errorStatus.data, httpRequestCode);
			} else {
				onResponseError(errorStatus,httpRequestCode);
			}
			
		} catch (JSONException e) {	
			e.printStackTrace();
			hideLoading();
			showToast(R.string.data_maintaining);
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
			showToast(R.string.data_maintaining);
		}
		
	}

	/**
	 * Success to show<br>
	 * @param response	成功返回的json字符串
	 * @param httpRequestCode	请求CODE
	 */
	protected void onResponseSuccess(final String response, int httpRequestCode) {
		// Base version only stops the spinner; override it to use the payload.
		hideLoading();
	}

	/**
	 * 显示通用的网络错误界面<br>
	 */
	public final void showNetError(int errorStatus) {
		// Inflates the error overlay once and wires its retry button to this screen's onClick,
		// then reuses it on later calls.
		if (netErrorView == null && netErrorStub != null) {
			netErrorView = (ViewGroup) netErrorStub.inflate();
			netErrorImage = (ImageView) netErrorView.findViewById(R.id.net_error_img);
			retryButton = (Button) netErrorView.findViewById(R.id.net_error_btn);
			retryButton.setOnClickListener(this);
			netErrorView.setVisibility(View.GONE);
		}
		netErrorView.bringToFront();
		netErrorView.setVisibility(View.VISIBLE);
		// Status 2 picks ic_net_unconnect_big; any other status picks ic_net_bad_big.
		if (errorStatus == 2) {
			netErrorImage.setImageResource(R.drawable.ic_net_unconnect_big);
		} else {
			netErrorImage.setImageResource(R.drawable.ic_net_bad_big);
		}
    }

	/**
	 * 显示网络错误信息
	 */
	protected final void showNetErrorToast(int errorStatus) {
		// Same split as showNetError: 2 shows net_no_connect, anything else net_connect_bad.
		if (errorStatus == 2) {
			showToast(R.string.net_no_connect);
		} else {
			showToast(R.string.net_connect_bad);
		}
	}

	/**
	 * 通用的Loading界面显示<br>
	 */
	public void showLoading() {
		// Inflated on the first call only; if there is no loading stub in the layout, nothing is
		// shown.
		if (loadingView == null && loadingStub != null) {
			loadingView = (ViewGroup) loadingStub.inflate();
			refreshIcon = (ImageView) loadingView.findViewById(R.id.page_loading_iv_refresh);
		}
		if (loadingView != null) {
			// Raised above its siblings each time, since other views may have been added after it.
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
			if (refreshIcon != null) {
				// The same animation object is started on each call, because getRotateAnimation
				// caches it.
				refreshIcon.startAnimation(getRotateAnimation());
			}
		}
    }
	
	/**
	 * 隐藏通用的loading界面<br>
	 */
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			if (refreshIcon != null) {
				refreshIcon.clearAnimation();
			}
		}
	}

	/**
	 * Loading刷新动画<br>
	 * 
	 * @return 刷新动画
	 */
	public final Animation getRotateAnimation() {
		if (rotateAnimation == null) {
			// Built lazily on first use and shared by every later showLoading.
			rotateAnimation = ActivityUtils.createRotateAnimation();
		}
		return rotateAnimation;
	}

	/** 隐藏网络错误界面 */
	protected final void hideNetError() {
		// Does nothing when the overlay was never inflated or is already hidden.
		if (netErrorView != null && netErrorView.getVisibility() == View.VISIBLE) {
			netErrorView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate sets the base layout, so the stub lookups below find their ids; on the
		// lost-login path the process has already ended inside it.
		super.onCreate(savedInstanceState);
		loadingStub = (ViewStub) findViewById(R.id.base_page_loading);
		netErrorStub = (ViewStub) findViewById(R.id.base_page_net_error);
		
		//实例化对象
        httpRequest = new HttpRequest(getApplicationContext(),
        		"YOUR_APP_ID", "YOUR_APP_SECRET", 
        		AppUtils.getVersionCode(getPackageName(), getApplicationContext())+"", 
                ClientInfo.get(getApplicationContext()),DeviceUtils.getDeviceInfo(getApplicationContext()));
	}

	/**
	 * 网络请求返回：成功时检查返回的数据，失败时显示网络错误；请求结束后清除它的加载标志
	 */
	static final class LoadingRequestCallback implements RequestCallback<ResponseInfo> {
		private final BaseZlzsLoadingActivity activity;

		LoadingRequestCallback(BaseZlzsLoadingActivity activity) {
			this.activity = activity;
		}

		private void clearFlag(int requestCode) {
			// Codes outside 0 to 7 skip clearing, so the index never overflows; for example code 8
			// with an array length of 8 is ignored.
			if (requestCode >= 0 && requestCode < activity.loadingFlags.length) {
				activity.loadingFlags[requestCode] = false;
			}
		}

		@Override
		public void onSuccess(ResponseInfo response, int requestCode) {
			// The flag is cleared before the handler runs, so a flag set again inside the handler
			// is not overwritten.
			clearFlag(requestCode);
			// Only the result text is passed on; handleResponse deals with parse errors itself.
			activity.handleResponse(response.result, requestCode);
		}

		@Override
		public void onFailure(int errorStatus, String message, int requestCode) {
			clearFlag(requestCode);
			activity.onNetworkError(errorStatus, requestCode);
		}
	}
}
