package com.telreza.basic.android.logic.bbs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.json.Request;
import org.json.JSONObject;
import com.telreza.basic.android.util.ProgressDialogUtil;
import com.telreza.basic.android.util.UpdateUtil;
import com.telreza.basic.android.util.Util;

import java.util.Calendar;
import java.util.TimerTask;

public class UpdateLogic {

	private static UpdateLogic instance = null;

	// the answers go to handlerUpdate, also where no screen has registered a handler of its own
	private Handler updateHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			handlerUpdate(msg.obj, msg.what);
		}
	};

	private ProgressDialogUtil pd;

	private boolean autoCheck = true;
	
	private boolean showToast = true;
	
	private UpdateLogic() {

	}

	public static UpdateLogic getInstance() {
		if (instance == null) {
			instance = new UpdateLogic();
		}
		return instance;
	}

	public void initProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialogUtil(LogicFace.currentActivity,
					R.string.info, R.string.sendingmessage, true, true);
		}
	}

	private void closeProgressDialog() {
		if (pd != null) {
			pd.closeProgress();
			pd = null;
		}
	}

	public void registerUpdateHandler(Handler handler) {
		this.updateHandler = handler;
	}

	public void sendUpdateRequest(boolean hasDialog) {
		showToast = hasDialog;
		if (hasDialog) {
			autoCheck = false;
			initProgressDialog();
			if (pd != null) {
				pd.showProgress();
			}
		}
		String parameters = "update&ad=" + FusionField.version;
		Request request = new Request(LogicFace.getInstance()
				.getBBSServiceURL(parameters));
		request.setHandler(updateHandler);
		request.sendGetRequest();
	}

	public void handlerUpdate(Object jsonObj, int what) {
		switch (what) {
		case 300:
			if (jsonObj instanceof JSONObject) {
				JSONObject json = (JSONObject) jsonObj;
				if (!autoCheck) {
					closeProgressDialog();
				}
				Calendar cal = Calendar.getInstance();
				FusionField.lastCheckUpdate = cal.getTime();
				BBSLoginLogic.getInstance().saveUserInfoData();
				if (json.has("msg")) {
					if (showToast) {
						LogicFace.getInstance().showToast(R.string.update_01);
					}
				} else {
					String newVersion = json.optString("ad");
					final String updateUrl = json.optString("fn");
					final double fileSize = Double.valueOf(json.optString("size"));
					
					DialogInterface.OnClickListener click_left = new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							String s = updateUrl;
							if (!s.startsWith("http://")) {
								s = "http://www.medforum.example/med/" + s;
							}
							UpdateUtil.downLoadFile((int) fileSize, LogicFace.currentActivity, s);
						}
					};
					DialogInterface.OnClickListener click_right = new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					};
					String temp = (String) LogicFace.currentActivity.getResources()
							.getText(R.string.update_02);
					temp = temp.replace("@@", "" + newVersion);
					Util.showConfirmDialog(LogicFace.currentActivity,
							(String) LogicFace.currentActivity
									.getResources().getText(R.string.info),
							temp, click_left, click_right,FusionField.onKeyListener);
				}
			} else {
				if (!autoCheck) {
					closeProgressDialog();
				}
			}
			break;
		default:
			if (!autoCheck) {
				closeProgressDialog();
			}
			break;
		}
	}
	
	private void killAppStoreProcess() {
		int sdkVersion = -1;
		try {
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		if (sdkVersion > 2 && sdkVersion < 8) {
			ActivityManager am = (ActivityManager) LogicFace.currentActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage("com.telreza.basic.android");
		} else {
			LogicFace.currentActivity
					.getApplicationContext().sendBroadcast(new Intent("finish"));
		}
	}
	
	public void autoCheckUpdage() {
		TimerTask task = new TimerTask() {
			public void run() {
				Calendar cal = Calendar.getInstance();
				long current = cal.getTimeInMillis();
				cal.setTime(FusionField.lastCheckUpdate);
				long last = cal.getTimeInMillis();
				if (current - last > (3*24*60*60*1000)) {
					sendUpdateRequest(false);
				}
			}
		};
		LogicFace.timer.schedule(task, 10*1000);
	}

}
