/*
 * Wraps a ProgressDialog whose key handling is set when it is built: back is swallowed unless
 * permitClose is set, and, when forceCloseWiddow is also set, it restarts the app package. The
 * other methods show, hide or cancel the dialog and ignore RuntimeExceptions.
 */
package com.telreza.basic.android.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.telreza.basic.android.logic.LogicFace;

/**
 * Wraps a ProgressDialog whose back key handling can be configured.
 *
 */
public class ProgressDialogUtil {
	
	/**
	 * The wrapped dialog
	 */
	private ProgressDialog pd;
	
	
	public ProgressDialogUtil(Context context,int titleid,int messgid,final boolean permitClose, final boolean forceCloseWiddow) {
		// Back closes the dialog only if permitted, other keys except home are swallowed
		pd = new ProgressDialog(context) {
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
						if(permitClose == false){
							return true;
						}
						else{
							if(forceCloseWiddow){
								String pn = context.getPackageName();
								ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
								// This runs only when both flags are true; the event is then still
								// passed on to the default handling.
								am.restartPackage(pn);// 结束进程
						    }
						}
					}
					else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
					}
					else{
						return true;
					}
				}
				// Key-up events, home, and a permitted back press reach the default handling,
				// where back cancels the dialog.
				return super.dispatchKeyEvent(event);
			}
		};
		pd.setTitle(titleid);
		// The message text is resolved through LogicFace.currentActivity, not the context
		// argument, so a current activity must exist.
		pd.setMessage(LogicFace.currentActivity.getResources().getText(messgid));
		// Cancelable is required so a back press that is let through can close the dialog.
		pd.setCancelable(true);			
		
	}
	
	
	/**
	 * Sets the message of the dialog
	 * @param msg
	 */
	public void setMessage(String msg){
		if(pd!=null)
			pd.setMessage(msg);
	}
	
	public void setTitle(String title){
		if(pd!=null)
			pd.setTitle(title);
	}
	public void showProgress() {
		if(pd != null && !pd.isShowing()){
			try {
				pd.show();
			} catch (RuntimeException e) {
			}
		}
		else
			pd.onStart();
	}
	
	/**
	 * Dismisses the dialog
	 */
	public void closeProgress() {
		if(pd != null && pd.isShowing()){
			try {
				pd.dismiss();
			} catch (RuntimeException e) {
			}
		}
	}
	
	public void distroyProgress(){
		if(pd !=null)
		{
			try {
				// Uses cancel rather than dismiss and skips the isShowing check made in
				// closeProgress.
				pd.cancel();
			} catch (RuntimeException e) {
			}
		}
	}
	
			

}
