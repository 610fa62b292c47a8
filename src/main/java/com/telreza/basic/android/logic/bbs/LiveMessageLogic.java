package com.telreza.basic.android.logic.bbs;

import android.content.Context;
import android.os.Handler;

import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.json.Request;
import org.json.JSONObject;

import java.util.TimerTask;

public class LiveMessageLogic {

	private static final long LIVE_TIMER_DELAY = 30 * 1000;

	private static final long LIVE_TIMER_PERIOD = 60 * 1000;

	private static LiveMessageLogic instance = null;

	private Context context;

	public TimerTask liveTask;
	
	private Handler liveHandler = null;

	private LiveMessageLogic() {

	}

	public static LiveMessageLogic getInstance() {
		if (instance == null) {
			instance = new LiveMessageLogic();
		}
		return instance;
	}

	public void registerLiveMessageHandler(Handler handler) {
		this.liveHandler = handler;
	}

	public void sendLiveMessage() {
		String parameters = "connect";
		Request request = new Request(LogicFace.getInstance()
				.getBBSServiceURL(parameters));
		request.setHandler(liveHandler);
		request.sendGetRequest();
	}

	public void handlerLiveMessage(Object jsonObj, int what) {
		switch (what) {
		case 300:
			if (jsonObj instanceof JSONObject) {
				JSONObject json = (JSONObject) jsonObj;
				final int newMessage = json.optInt("newpm", 0);
				final int newPrivateMessage = json.optInt("newprivatepm", 0);
				final int board = json.optInt("notice", 0);
			}
			break;
		}
	}

	public void startLiveMessage() {
		liveTask = new TimerTask() {
			public void run() {
				LiveMessageLogic.getInstance().sendLiveMessage();
			}
		};
		LogicFace.timer.schedule(liveTask, LIVE_TIMER_DELAY, LIVE_TIMER_PERIOD);
	}

}
