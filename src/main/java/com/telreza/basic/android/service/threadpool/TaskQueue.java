package com.telreza.basic.android.service.threadpool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Queue of tasks run by at most maxThreads TaskThreads. A task's timeout timer starts when it is
 * queued; a new thread is started when no thread is idle and the limit allows it.
 */
public class TaskQueue {

	private final int maxThreads;
	private final LinkedList<TaskHandleImpl> tasks = new LinkedList<TaskHandleImpl>();
	private final List<TaskThread> threads = new ArrayList<TaskThread>();
	/**
	 * This is the number of threads reported idle through increaseIdleCount and decreaseIdleCount.
	 * Only thread starting depends on it.
	 */
	private int idleCount = 0;

	public TaskQueue(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public synchronized TaskHandle addTask(TaskObject taskObject) {
		TaskHandleImpl handle = new TaskHandleImpl(this, taskObject);
		handle.setState(TaskHandle.TASK_STATE_WAITING);
		taskObject.setTimeoutTask(new TimeoutTask(this, handle));
		// The timer starts at queueing, so time spent waiting in the queue counts toward the
		// timeout.
		taskObject.startTimeoutTimer();
		tasks.addLast(handle);
		// The new task is already counted in tasks.size(). A thread is started only when the
		// queued tasks outnumber the idle threads, e.g. 2 idle and 3 queued, and the limit is not
		// yet reached.
		if (idleCount < tasks.size() && threads.size() < maxThreads) {
			TaskThread thread = new TaskThread(this);
			thread.setDaemon(true);
			threads.add(thread);
			thread.start();
		}
		// This wakes the threads blocked in obtainTask.
		notifyAll();
		return handle;
	}

	/**
	 * Waits for the next task and marks it running on the given thread.
	 */
	protected synchronized TaskHandleImpl obtainTask(TaskThread thread) throws InterruptedException {
		// This is a loop, not an if, because notifyAll wakes every waiter and another thread may
		// take the task first.
		while (tasks.isEmpty()) {
			wait();
		}
		TaskHandleImpl handle = tasks.removeFirst();
		handle.setTaskThread(thread);
		handle.setState(TaskHandle.TASK_STATE_RUNNING);
		return handle;
	}

	/**
	 * Takes a task that has not started off the queue; true when it was still queued.
	 */
	protected synchronized boolean removeTask(TaskHandleImpl handle) {
		// The state becomes cancel even when the task was no longer queued; the return value tells
		// the two cases apart.
		boolean queued = tasks.remove(handle);
		handle.setState(TaskHandle.TASK_STATE_CANCEL);
		return queued;
	}

	/**
	 * Ends the thread that runs the task; a new thread takes over the queue when needed.
	 */
	protected synchronized void terminateTaskRunning(TaskThread thread, TaskHandleImpl handle) {
		handle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
		// A null thread means the task never started, so only its state changes.
		if (thread != null) {
			thread.setTerminate(true);
			thread.interrupt();
			// The thread is removed before the check below, so the ended thread no longer counts
			// toward maxThreads.
			threads.remove(thread);
			if (idleCount < tasks.size() && threads.size() < maxThreads) {
				TaskThread next = new TaskThread(this);
				next.setDaemon(true);
				threads.add(next);
				next.start();
			}
		}
	}

	protected synchronized void increaseIdleCount() {
		idleCount++;
	}

	protected synchronized void decreaseIdleCount() {
		idleCount--;
	}

	protected synchronized void deleteThread(TaskThread thread) {
		threads.remove(thread);
	}
}
