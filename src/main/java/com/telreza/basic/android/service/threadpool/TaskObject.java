/*
 * Unit of work for the pool. runTask does the work on a worker thread, and onTaskResponse reports
 * success or one of two timeouts. The timer methods arm and disarm its timeout.
 */
package com.telreza.basic.android.service.threadpool;

import java.util.TimerTask;

public interface TaskObject {

	public static final int RESPONSE_SUCCESS = 0;
	/**
	 * TimeoutTask sends ONRUN when the task was still waiting and RUNNING when it was mid-run.
	 */
	public static final int RESPONSE_TIMEOUT_ONRUN = 1;
	public static final int RESPONSE_TIMEOUT_RUNNING = 2;

	public void runTask() throws InterruptedException;

	public void onTaskResponse(int responseType);

	public void onCancelTask();

	public void startTimeoutTimer();

	public void stopTimeoutTimer();

	public void setTimeoutTask(TimerTask timeoutTask);
}
