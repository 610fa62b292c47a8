/*
 * Lazily creates one shared ConnectionLogic. Every ConnectionTask passed to addRequest goes into
 * its TaskQueue, which is built with a size argument of four.
 */
package com.telreza.basic.android.service.http;

import com.telreza.basic.android.service.threadpool.TaskQueue;

public class ConnectionLogic {
	private static final int maxCount = 4;
	private static ConnectionLogic instance = null;

	private TaskQueue requestQueue = new TaskQueue(maxCount);

	/**
	 * Synchronized so that concurrent first calls cannot create two instances, each with its own
	 * queue.
	 */
	public static synchronized ConnectionLogic getInstance() {
		if (instance == null) {
			instance = new ConnectionLogic();
		}
		return instance;
	}

	private ConnectionLogic() {
		
	}

	public void addRequest(ConnectionTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}
	}
}
