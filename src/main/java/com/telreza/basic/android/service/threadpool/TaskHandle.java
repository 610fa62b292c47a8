package com.telreza.basic.android.service.threadpool;

/**
 * Handle to a queued task that lets callers cancel it, reach its TaskObject, and read its state as
 * one of the six constants below.
 */
public interface TaskHandle {

	public static final int TASK_STATE_INITIALIZE = 0;
	public static final int TASK_STATE_WAITING = 1;
	public static final int TASK_STATE_RUNNING = 2;
	public static final int TASK_STATE_FINISHED = 3;
	public static final int TASK_STATE_CANCEL = 4;
	public static final int TASK_STATE_CANCELRUNNING = 5;

	public boolean cancel();

	public TaskObject getTaskObject();
	
	public int getState();
}
