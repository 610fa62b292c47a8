/*
 * Downloads a package file in the background and installs it. A main-thread Handler turns the
 * download task's result messages into dialogs: failure shows a message, and success asks the user
 * whether to install. Installing opens the system installer on the file at FusionField.APK_PATH
 * and then ends the app. On SDK 3 to 7 it restarts the package; otherwise it sends a "finish"
 * broadcast.
 */
package com.telreza.basic.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;

import java.io.File;

/**
 * 版本更新更新工具类
 */

public class UpdateUtil {

	public static void downLoadFile(int max,final Context context, String urlpath) {

		// 创建下载时的进度条的handler
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 下载失败
				case 0:
					DialogFactory.createDialogForShowMsg(context, "下载失败",
							"程序下载失败").show();
					break;
				// 下载成功
				case 1:
					DialogInterface.OnClickListener clickLeft = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// 安装下载的应用
							installAPK(context);
						}
					};
					DialogInterface.OnClickListener clickRight = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
						}
					};
					// Resources and the dialog come from LogicFace.currentActivity rather than the
					// passed context, so an activity must be current when success arrives.
					String temp = (String) LogicFace.currentActivity.getResources().getText(R.string.down_finish);
					Util.showConfirmDialog(LogicFace.currentActivity,
							(String) LogicFace.currentActivity.getResources().getText(R.string.info),
							temp, clickLeft,
							clickRight, FusionField.onKeyListener);
					
					break;
				default:
					break;
				}
			}
		};
		// The task reports through the handler with what 0 for failure and 1 for success; any
		// other value is ignored.
		TerminalDownLoadTask downloadtask = new TerminalDownLoadTask(max,context,
				handler, urlpath);
		downloadtask.execute();
	}

	// 安装下载后的应用
	
	static void installAPK(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The download must already have been written to this fixed path.
		intent.setDataAndType(Uri.fromFile(new File(FusionField.APK_PATH)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		
		//安装界面打开后再杀掉进程
		killAppStoreProcess();
	}
	
	private static void killAppStoreProcess() {  
		// If parsing fails, -1 remains and the broadcast branch is taken.
		int sdkVersion = -1;  
		try {  
        	sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {  
        }  
		// For example, SDK "7" restarts the package, while "8" sends the "finish" broadcast.
		if (sdkVersion > 2 && sdkVersion < 8) {  
        	ActivityManager localActivityManager =  
                (ActivityManager) LogicFace.currentActivity.getSystemService("activity");   
        	localActivityManager.restartPackage("com.telreza.basic.android");  
		} else {  
        	LogicFace.currentActivity.getApplicationContext().sendBroadcast(new Intent("finish"));
		}  
	} 
	
}
