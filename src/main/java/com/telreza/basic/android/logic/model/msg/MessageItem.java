/*
 * Private message record whose picHandler caches the other party's avatar in picData. Message 301
 * with a Bitmap in obj encodes it, writes it to USERPIC_PATH plus the sender id for inbox items or
 * the recipient id otherwise, and then notifies updateHandler; a null obj loads that file instead.
 * isInbox must be set before messages arrive, since it picks the file.
 */
package com.telreza.basic.android.logic.model.msg;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.fusion.SDNotEnouchSpaceException;
import com.telreza.basic.android.fusion.SDUnavailableException;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.util.Util;

import java.io.File;
import java.io.IOException;

public class MessageItem {
	public boolean isInbox = false;
	public String daterange;// 组号
	public String msgfrom;// 发送人昵称
	public String msgto;
	public String msgfromid;// 发送人ID
	public String msgtoid;
	public String fromappid;// 发自
	public String related;
	public String isnew;
	public String subject;
	public String message;
	public String pmid;
	public String dateline;// 显示节点
	public String touid;
	public String delstatus;
	public byte[] picData = null;
	public Handler updateHandler = null;

	/**
	 * True only when path canonically falls below base; a canonicalization failure returns false.
	 */
	private static boolean isInBase(String base, String path) {
		try {
			String root = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void destroy() {
		picData = null;
	}

	/**
	 * Bound to the creating thread's Looper; codes other than 301 fall to default and are ignored.
	 */
	public Handler picHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 301:
				if (msg.obj != null) {
					picData = Util.bitmapToBytes((Bitmap) msg.obj);
					try {
						// For an inbox item with msgfromid "42" the path is USERPIC_PATH + "42";
						// an outbox item uses msgtoid.
						String picPath = FusionField.USERPIC_PATH
								+ (isInbox ? msgfromid : msgtoid);
						if (isInBase(FusionField.USERPIC_PATH, picPath)) {
							FileHelper.writeFile(picData, picPath);
						}
						// This sits inside the try after the write, so an SD exception from
						// writeFile skips the notification.
						if (updateHandler != null) {
							// obj is null rather than this item, so the receiver cannot tell which
							// message changed.
							updateHandler.sendMessage(updateHandler
									.obtainMessage(301, null));
						}
					} catch (SDUnavailableException e) {
						e.printStackTrace();
					} catch (SDNotEnouchSpaceException e) {
						e.printStackTrace();
					}
				} else {
					// no bitmap delivered: fall back to the cached file
					String picPath = FusionField.USERPIC_PATH
							+ (isInbox ? msgfromid : msgtoid);
					byte[] data = isInBase(FusionField.USERPIC_PATH, picPath)
							? FileHelper.readFilebytes(picPath) : null;
					if (data != null) {
						picData = data;
						if (updateHandler != null) {
							updateHandler.sendMessage(updateHandler.obtainMessage(
									301, null));
						}
					}
				}
				break;

			default:
				break;
			}
		};
	};
}
