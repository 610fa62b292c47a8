/*
 * Shared base for the register and find-password pages. request posts through one lazily built
 * HttpRequest and keeps one in-flight flag per request code, so a second call with the same code
 * is dropped until the first returns. A reply is parsed by ResponseParser: code 200 goes to
 * onSuccess with its data, any other code goes to onError, and unparseable replies or network
 * failures end in a toast. The flags are cleared before the fragment checks it is still attached.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.http.core.RequestCallback;
import com.jky.struct2.http.entity.ResponseInfo;
import com.jky.struct2.util.ClientInfo;
import com.jky.struct2.util.DeviceUtils;

import org.json.JSONException;

/**
 * 注册、找回密码各页的公共部分：发请求（同一请求未返回前不重发），成功时交给onSuccess，失败时提示服务器或网络的错误
 */
abstract class AccountFragment extends Fragment {
	static final String REGISTER_URL = "http://api.example/app/v6/user/register/";
	static final String FIND_PWD_URL = "http://api.example/app/v6/user/findpwd/";
	static final String SEND_CODE_URL = "http://api.example/zlzs/v6/user/sendcode/";
	/** 发送验证码的请求 */
	static final int REQUEST_CODE = 0;
	/** 提交的请求 */
	static final int REQUEST_SUBMIT = 1;

	private HttpRequest httpRequest;
	/**
	 * One flag per request code, so codes must be 0 or 1.
	 */
	private final boolean[] loadingFlags = new boolean[2];

	/** 请求成功，data为返回的data */
	abstract void onSuccess(String data, int requestCode);

	/** 服务器返回错误：默认提示服务器的消息 */
	void onError(RequestError error, int requestCode) {
		showToast(error.message);
	}

	final void request(String url, HttpParams params, int requestCode) {
		// A repeat call while the same code is pending is dropped without notice.
		if (loadingFlags[requestCode]) {
			return;
		}
		loadingFlags[requestCode] = true;
		// Built on the first request with the application context, the version code as a string,
		// and the client and device info.
		if (httpRequest == null) {
			Context app = getActivity().getApplicationContext();
			httpRequest = new HttpRequest(app, "YOUR_APP_ID", "YOUR_APP_SECRET",
					AppUtils.getVersionCode(app.getPackageName(), app) + "", ClientInfo.get(app), DeviceUtils.getDeviceInfo(app));
		}
		httpRequest.post(url, params, new RequestCallback<ResponseInfo>() {
			@Override
			public void onSuccess(ResponseInfo response, int requestCode) {
				// The callback's requestCode parameter hides the outer one and indexes the flag of
				// the request that returned. It is cleared before the attachment check, so a
				// detached fragment can still send again later.
				loadingFlags[requestCode] = false;
				// Once the fragment has left its activity the reply is ignored.
				if (getActivity() == null) {
					return;
				}
				try {
					RequestError result = ResponseParser.parse(response.result);
					if (result.code == 200) {
						// Qualified because the anonymous callback has its own onSuccess.
						AccountFragment.this.onSuccess(result.data, requestCode);
					} else {
						onError(result, requestCode);
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed shows the data_maintaining message.
					showToast(getString(R.string.data_maintaining));
				}
			}

			@Override
			public void onFailure(int errorStatus, String message, int requestCode) {
				loadingFlags[requestCode] = false;
				if (getActivity() != null) {
					// errorStatus 2 means no connection; any other status shows the bad-connection
					// message.
					showToast(getString(errorStatus == 2 ? R.string.net_no_connect : R.string.net_connect_bad));
				}
			}
		}, requestCode);
	}

	/** 给手机发验证码，type 0 注册，1 找回密码 */
	final void sendCode(String phone, String type) {
		// Uses the REQUEST_CODE slot, so pressing send again while a code request is pending does
		// nothing.
		HttpParams params = new HttpParams();
		params.put("phone", phone);
		params.put("type", type);
		request(SEND_CODE_URL, params, REQUEST_CODE);
	}

	final void showToast(String message) {
		// Needs the fragment attached, since getActivity is used without a check.
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	static String text(View root, int id) {
		// The field must be an EditText; its text is returned with surrounding spaces trimmed.
		return ((EditText) root.findViewById(id)).getText().toString().trim();
	}
}
