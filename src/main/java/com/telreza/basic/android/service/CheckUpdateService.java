/*
 * Runs one version check per start: it sends the app name to the update endpoint, parses the
 * answer, and opens the update dialog activity when the server's version is higher than the
 * installed version name. The service stops itself after success, failure or a parse error, and
 * START_NOT_STICKY keeps the system from restarting it.
 */
package com.telreza.basic.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telreza.basic.android.apps.account.more.UpdateDialogActivity;
import com.telreza.basic.android.apps.account.parser.VersionParser;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.bean.VersionBean;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.http.core.RequestCallback;
import com.jky.struct2.http.entity.ResponseInfo;
import com.jky.struct2.util.ClientInfo;
import com.jky.struct2.util.DeviceUtils;

/**
 * 启动时在后台检查新版本，有比当前版本新的版本时弹出更新对话框（同设置页的检查更新），查完即停止
 */
public class CheckUpdateService extends Service implements RequestCallback<ResponseInfo> {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HttpRequest httpRequest = new HttpRequest(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				AppUtils.getVersionCode(getPackageName(), getApplicationContext()) + "",
				ClientInfo.get(getApplicationContext()), DeviceUtils.getDeviceInfo(getApplicationContext()));
		HttpParams params = new HttpParams();
		params.put("app", "zlzs_apk");
		httpRequest.send("http://update.example/check_version", params, this, 0);
		return START_NOT_STICKY;
	}

	@Override
	public void onSuccess(ResponseInfo response, int requestCode) {
		try {
			RequestError result = ResponseParser.parse(response.result);
			if (result.code == 200 && result.data != null) {
				VersionBean versionBean = VersionParser.parse(result.data);
				String currentVersion = AppUtils.getVersionName(getPackageName(), this);
				// Any exception while parsing or comparing, such as a digit run too long for
				// Long.parseLong, is caught below and only logged.
				if (compareVersions(currentVersion, versionBean.version_code) < 0) {
					Intent dialogIntent = new Intent(this, UpdateDialogActivity.class);
					dialogIntent.putExtra("version", versionBean);
					// NEW_TASK is required to start an activity from a service context.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialogIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
	}

	@Override
	public void onFailure(int errorStatus, String message, int requestCode) {
		stopSelf();
	}

	/**
	 * Compares dot-separated versions part by part after dropping non-digits, counting a missing
	 * or digitless part as 0. Examples: 2.10 vs 2.9 gives 1, 1.2 vs 1.2.0 gives 0, and 3.1-beta vs
	 * 3.1 gives 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].replaceAll("\\D", "") : "";
			String sb = i < pb.length ? pb[i].replaceAll("\\D", "") : "";
			long x = sa.isEmpty() ? 0 : Long.parseLong(sa);
			long y = sb.isEmpty() ? 0 : Long.parseLong(sb);
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
