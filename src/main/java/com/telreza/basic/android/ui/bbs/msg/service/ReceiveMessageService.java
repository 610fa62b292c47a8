/*
 * Polls for new message counts in the background and raises a notification when any are waiting.
 * onStart launches one thread that repeatedly sends a request through MessageLogic with the
 * handler and then sleeps. onDestroy clears isRunning and interrupts the sleep, so the loop ends.
 * On a 300 reply the handler reads the pm and threads counts, and if either is positive it posts a
 * notification that opens MessageBoxActivity01 on a tab chosen from the counts.
 */
package com.telreza.basic.android.ui.bbs.msg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.bbs.msg.MessageLogic;
import com.telreza.basic.android.ui.bbs.msg.MessageBoxActivity01;
import org.json.JSONObject;

public class ReceiveMessageService extends Service
{
	/**
	 * Set from the main thread and read by the poll thread; volatile makes the stop visible to the
	 * loop.
	 */
	volatile boolean isRunning = true;
	Thread pollThread;
	/**
	 * The counts persist across replies, so a reply missing a key keeps the previous value for
	 * that count.
	 */
	int pmCount = 0;
	int threadCount = 0;

	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Only one polling thread runs at a time; later starts reuse it, and onDestroy ends it.
		if (pollThread != null && pollThread.isAlive())
			return;
		isRunning = true;
		pollThread = new Thread()
		{
			public void run()
			{
				// poll for new messages every ten minutes
				while (isRunning)
				{
					MessageLogic.getInstance().sendGetNewInfoRequest(handler);
					try
					{
						// 1000 * 60 * 10 is 600000 ms.
						Thread.sleep(1000 * 60 * 10);
					}
					catch (InterruptedException e)
					{
						// The interrupt from onDestroy lands here, after which the loop re-reads
						// isRunning, finds it false and the thread ends.
						e.printStackTrace();
					}
				}
			}
		};
		pollThread.start();
	}

	public void onDestroy()
	{
		isRunning = false;
		if (pollThread != null)
			pollThread.interrupt();
		super.onDestroy();
	}

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 300:
					JSONObject JSON = (JSONObject)msg.obj;
					if(JSON != null)
					{
						if(JSON.has("pm"))
							pmCount = JSON.optInt("pm");
						if(JSON.has("threads"))
						{
							threadCount = JSON.optInt("threads");
							Log.i("threadCount", JSON.optInt("threads") + "");
						}
						if(pmCount > 0 || threadCount > 0)
						{
							// Worked cases: pm 2 and threads 0 gives tab 0, pm 0 and threads 3
							// gives tab 1, and both positive gives tab 0.
							int tabIndex = 0;
							String msgText = "您有新的消息";
							NotificationManager notificatioManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
							if(pmCount > 0 && threadCount == 0)
							{
								msgText = "您有新的短信息";
								tabIndex = 0;
							}
							if(pmCount == 0 && threadCount > 0)
							{
								msgText = "您有新的主题通知";
								tabIndex = 1;
							}
							if(pmCount > 0 && threadCount > 0)
							{
								msgText = "您有新的消息";
								tabIndex = 0;
							}
							Notification notification = new Notification(R.drawable.msg1, msgText, System.currentTimeMillis());
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							Intent notificationIntent = new Intent(ReceiveMessageService.this, MessageBoxActivity01.class);
							notificationIntent.putExtra("currentTab", tabIndex);
							PendingIntent pi = PendingIntent.getActivity(ReceiveMessageService.this, 0, notificationIntent, 0);
							notification.contentIntent = pi;
							notification.setLatestEventInfo(ReceiveMessageService.this, msgText, "点击查看详细内容", pi);
							// The same id is used every time, so a new notification replaces the
							// earlier one instead of stacking.
							notificatioManager.notify(R.string.msg_notification, notification);
						}
					}
			}
		}
	};
}
