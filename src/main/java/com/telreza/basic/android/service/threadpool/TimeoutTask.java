/*
 * Timer job for one task handle. When it fires, a still-waiting task is removed from the queue,
 * and a running task has its thread terminated. The TaskObject is then told which kind of timeout
 * occurred. Tasks in any other state are left alone.
 */
package com.telreza.basic.android.service.threadpool;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

	private TaskQueue taskQueue = null;
	private TaskHandleImpl taskHandle = null;

	protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl task) {
		super();
		this.taskQueue = taskQueue;
		this.taskHandle = task;
	}

	@Override
	public void run() {
		if (taskHandle == null || taskQueue == null) {
			return;
		}

		switch (taskHandle.getState()) {
			case TaskHandle.TASK_STATE_WAITING:
				taskQueue.removeTask(taskHandle);
				taskHandle.getTaskObject().onTaskResponse(
						TaskObject.RESPONSE_TIMEOUT_ONRUN);
				break;

			case TaskHandle.TASK_STATE_RUNNING:
				taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);
				taskHandle.getTaskObject().onTaskResponse(
						TaskObject.RESPONSE_TIMEOUT_RUNNING);
				break;

			default:
		}

	}
}
