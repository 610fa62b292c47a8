/*
 * Tracks one task's queue, TaskObject, worker thread and state. cancel first stops the task's
 * timeout timer and then acts on the state. A waiting task is removed from the queue, and a
 * running one has its thread terminated; both then get onCancelTask.
 */
package com.telreza.basic.android.service.threadpool;

public class TaskHandleImpl implements TaskHandle {

	private TaskQueue taskQueue = null;
	private TaskObject taskObject = null;
	private TaskThread taskThread = null;
	private int state = TASK_STATE_INITIALIZE;

	protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject) {
		this.taskQueue = taskQueue;
		this.taskObject = taskObject;
	}

	public boolean cancel() {
		boolean isDone = false;
		if (taskQueue == null) {
			return isDone;
		}

		if (taskObject != null) {
			taskObject.stopTimeoutTimer();
		}

		// Initial, finished and cancel-running states do nothing beyond stopping the timer.
		// TASK_STATE_CANCEL reports true without acting.
		switch (state) {
			case TASK_STATE_WAITING:
				isDone = taskQueue.removeTask(this);
				taskObject.onCancelTask();
				break;

			case TASK_STATE_RUNNING:
				taskQueue.terminateTaskRunning(taskThread, this);
				taskObject.onCancelTask();
				isDone = true;
				break;

			case TASK_STATE_CANCEL:
				isDone = true;
				break;

			default:
		}

		// Cleared on every path past the queue check, so getTaskObject returns null afterwards.
		taskObject = null;
		return isDone;

	}

	public TaskObject getTaskObject() {
		return taskObject;
	}

	protected TaskThread getTaskThread() {
		return taskThread;
	}

	protected void setTaskThread(TaskThread taskThread) {
		this.taskThread = taskThread;
	}

	protected void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

}
