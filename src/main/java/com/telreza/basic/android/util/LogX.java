/*
 * A background writer thread that appends trace messages to log.txt under FusionField.LOG_PATH.
 * trace enqueues each message on a shared queue and notifies. run waits on that queue, polls one
 * entry and writes it through FileHelper.writeFile under the same lock. Constructing LogX creates
 * the queue, sets the running flag and opens the file; until then trace drops messages. Once 50
 * messages have accumulated the file is deleted and reopened, and any write failure stops the
 * thread and empties the queue.
 */
package com.telreza.basic.android.util;

import android.util.Log;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.fusion.SDNotEnouchSpaceException;
import com.telreza.basic.android.fusion.SDUnavailableException;
import com.telreza.basic.android.service.database.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class LogX extends Thread {
	private static final String TAG = "== LogTrace ==";
	/**
	 * Static and shared by trace callers and the writer; set by the constructor, cleared by a
	 * write error or an interrupt.
	 */
	private static boolean isRunnig = false;
	private static Queue<String> lstStorageTask = null;
	private static final String FILENAME = "log.txt";
	// 累计50条log后清空日志文件
	private static int MAXLOGSIZE = 50;
	/**
	 * Holds the messages written since the last rotation; its size drives the 50-message limit.
	 */
	public static Vector<String> LOGS = new Vector<String>();
	private static RandomAccessFile file = null;

	public LogX() {
		// Each construction replaces the queue, so trace and run must synchronize on the same
		// instance created here.
		lstStorageTask = new LinkedList<String>();
		isRunnig = true;
		openFile();
	}

	/**
	 * 打开日志文件，不存在时创建
	 */
	public static void openFile() {
		if (file == null) {
			try {
				Log.i(TAG, "initial LogX RandomAccessFile...");
				// Mode "rw" opens for read and write and creates the file if it is missing.
				file = new RandomAccessFile(createFile(), "rw");
				if (file == null) {
					Log.i(TAG, "contruct file error!!!");
				}
			} catch (IOException e) {
				closeFile();
				Log.i(TAG, "" + e.getMessage());
			}
		}
	}

	private static File createFile() {
		File file = new File(FusionField.LOG_PATH + "/" + FILENAME);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.i(TAG, "" + e.getMessage());
			}
		}
		return file;
	}

	public static void trace(String tag, String log) {
		if (log == null) {
			// A null message is replaced so the concatenation and LOGS always get text.
			log = "java.lang.NullPointerException.";
		}
		if (isRunnig && FusionField.isLogOpen) {
			synchronized (lstStorageTask) {
				// With 50 entries already held, the 51st call clears LOGS and reopens the file
				// first, so that message starts the new file.
				if (LOGS.size() >= MAXLOGSIZE) {
					LOGS.removeAllElements();

					// 删除文件，文件存在的时候方能删除
					deleteFile();
					// 关闭文件，释放文件句柄
					closeFile();
					// 创建文件
					openFile();
				}

				LOGS.addElement(log);
				lstStorageTask.add(tag + " >>>>>>>>> " + log);
				// Wakes the writer blocked in run's wait.
				lstStorageTask.notify();
			}
		}
	}

	@Override
	public void run() {
		while (isRunnig) {
			try {
				String dataBlock = null;
				if (lstStorageTask == null) {
					Log.i(TAG, "In storage thread the lstStorageTask is null.");
					break;
				}

				// Pick a full data block from storage task list.
				synchronized (lstStorageTask) {
					// 此处判断lstStorageTask是否为空
					if (lstStorageTask.isEmpty()) {
						// Emptiness is checked again after waking, since the wait can return with
						// nothing queued; dataBlock then stays null and the loop repeats.
						lstStorageTask.wait();
					}
					if (!lstStorageTask.isEmpty()) {
						dataBlock = lstStorageTask.poll();
					}
				}

				// write the data block to the target file.
				// 当写失败流或文件时直接杀死线程
				try {
					if (dataBlock != null) {
						// The write holds the queue lock so a rotation in trace cannot close the
						// file in the middle of a write.
						synchronized (lstStorageTask) {
							// A return of -1 is treated as a failed write.
							if (FileHelper.writeFile(file, dataBlock.getBytes()) == -1) {
								writeLogError();
							}
						}
					}
				} catch (SDUnavailableException e) {
					writeLogError();
					Log.i(TAG, "" + e.getMessage());

				} catch (SDNotEnouchSpaceException e) {
					writeLogError();
					Log.i(TAG, "" + e.getMessage());
				}

			} catch (InterruptedException e) {
				// An interrupt ends the loop and also stops trace from enqueuing.
				Log.i(TAG, "The write file thread is closed.");
				isRunnig = false;
				break;
			}
		}
	}

	private static void writeLogError() {
		// 当写日志失败时直接停止线程，关闭文件，清零日志任务队列。
		isRunnig = false;
		closeFile();
		clearLogTaskList();
	}

	public static void closeFile() {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			Log.i(TAG, "file.close() Exception!!!");
		} finally {
			// Nulling the field in finally lets openFile reopen it, even when close threw.
			file = null;
		}
	}

	// 清除日志任务列表中的缓存信息,防止写日志错误后有信息残留
	private static void clearLogTaskList() {
		synchronized (lstStorageTask) {// 清0前先锁定日志列表防止在clear的过程中有任务加入lstStorageTask
			Iterator<String> tasks = lstStorageTask.iterator();
			String task;
			while (tasks.hasNext()) {
				task = tasks.next();
			}
			lstStorageTask.clear();// 从现存的collection中移除所有元素
		}
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile() {
		File file = new File(FusionField.LOG_PATH + FILENAME);
		if (file.exists()) {
			try {
				boolean success = file.delete();
				if (success) {
					Log.i("LogX", "Delete log file success");
				} else {
					Log.e("LogX", "Delete log file failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
