/*
 * Models one user's profile and avatar. A loader posts 301 to picHandler with the avatar Bitmap,
 * or with null on failure. A loaded image is stored in picData, the UI's updateHandler is told
 * with 301, and the image is cached on the SD card under the uid. On failure the cached file is
 * read instead. destroy clears the fields once the profile is no longer shown.
 */
package com.telreza.basic.android.logic.model.bbs;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.fusion.SDNotEnouchSpaceException;
import com.telreza.basic.android.fusion.SDUnavailableException;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.util.Util;

/**
 * 人员信息模型
 * 
 * 
 */
public class UserInfo {
	/**
	 * 用户编号
	 */
	public String uid;

	/**
	 * 用户名
	 */
	public String userName;

	/**
	 * 注册时间
	 */
	public String regdate;

	/**
	 * 主题统计
	 */
	public String threads;

	/**
	 * 回复统计
	 */
	public String posts;

	/**
	 * 是否本人 1=>是；0=>否
	 */
	public String self = "0";

	/**
	 * 图片字节数组
	 */
	public byte[] picData = null;

	/**
	 * 消息处理句柄
	 */
	public Handler updateHandler = null;

	/**
	 * 处理用户头像异步加载
	 */
	public Handler picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 301: {
				if (msg.obj != null) {
					// The UI is told before the cache write, so SD errors affect only the cache.
					picData = Util.bitmapToBytes((Bitmap) msg.obj);
					if (updateHandler != null)
						updateHandler.sendMessage(updateHandler.obtainMessage(301, null));
					try {
						// Same avatar folder the thread model uses with authorid, so a uid and an
						// author id that match share one file.
						FileHelper.writeFile(picData, FusionField.USERPIC_PATH + uid);
					} catch (SDUnavailableException e) {
						e.printStackTrace();
					} catch (SDNotEnouchSpaceException e) {
						e.printStackTrace();
					}
				} else {
					// If the cached file is missing, the result is null and no message is sent.
					byte[] data = FileHelper.readFilebytes(FusionField.USERPIC_PATH + uid);
					if (data != null) {
						picData = data;
						if (updateHandler != null)
							updateHandler.sendMessage(updateHandler.obtainMessage(301, null));
					}

				}
			}
				break;
			}
		}
	};

	/**
	 * self becomes null here instead of "0", so it should not be compared after destroy.
	 */
	public void destroy() {
		picData = null;
		uid = null;
		userName = null;
		regdate = null;
		threads = null;
		posts = null;
		self = null;
	}
}
