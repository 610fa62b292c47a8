/*
 * Worker loop for a TaskQueue. It counts itself idle, then takes tasks from obtainTask until that
 * returns null or is interrupted, running each TaskObject. The idle count drops while a task runs
 * and rises again when it finishes or fails. On exit the thread lowers the count and removes
 * itself from the queue.
 */
package com.telreza.basic.android.service.threadpool;

public class TaskThread extends Thread
{
	private TaskQueue taskQueue = null;

	private boolean isTerminate = false;

	protected TaskThread(TaskQueue taskQueue)
	{
		super();
		this.taskQueue = taskQueue;
	}

	public void run()
	{

		taskQueue.increaseIdleCount();

		while (true)
		{
			TaskHandleImpl task = null;

			try
			{
				task = taskQueue.obtainTask(this);
				if (task == null)
				{
					break;
				}
			}
			catch (InterruptedException e)
			{
				break;
			}

			taskQueue.decreaseIdleCount();
			boolean idle = false;

			try
			{
				TaskObject taskObject = task.getTaskObject();

				if (taskObject != null)
				{
					taskObject.runTask();

					// The state becomes FINISHED and the thread counts as idle before the success
					// callback runs. cancel() then stops the timeout timer and clears the object.
					task.setState(TaskHandle.TASK_STATE_FINISHED);
					taskQueue.increaseIdleCount();
					idle = true;

					taskObject.onTaskResponse(TaskObject.RESPONSE_SUCCESS);
					task.cancel();
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the thread only after setTerminate(true). Otherwise the thread
				// returns to idle and waits for the next task.
				if (isTerminate())
				{
					break;
				}
				else
				{
					taskQueue.increaseIdleCount();
				}
			}
			catch (RuntimeException e)
			{
				// A failing task returns the thread to idle instead of ending it; its timeout no
				// longer ends this thread.
				task.setTaskThread(null);
				// idle is already true when runTask finished but a later callback threw, so the
				// count is not raised twice.
				if (!idle)
				{
					taskQueue.increaseIdleCount();
				}
			}
		}

		taskQueue.decreaseIdleCount();
		taskQueue.deleteThread(this);
	}

	public void setTerminate(boolean isTerminate)
	{
		synchronized (this)
		{
			this.isTerminate = isTerminate;
		}
	}

	synchronized public boolean isTerminate()
	{
		return isTerminate;
	}
}
