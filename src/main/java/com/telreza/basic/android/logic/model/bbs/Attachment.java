/*
 * Models one post attachment and turns asynchronous image loads into a byte array the UI can show.
 * A loader posts message 301 to picHandler with a Bitmap, or with null on failure. On success the
 * bytes are stored, the UI's updateHandler gets 312 with this attachment, and the image is cached
 * on the SD card under "att_" plus aid. On failure the cached file is decoded instead. If that
 * file is unreadable, up to three new downloads are queued, and after that a built-in placeholder
 * image is used. destroy clears the data fields once the attachment is no longer shown.
 */
package com.telreza.basic.android.logic.model.bbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.fusion.SDNotEnouchSpaceException;
import com.telreza.basic.android.fusion.SDUnavailableException;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.UserPicTask;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.util.Util;

import java.io.ByteArrayOutputStream;

/**
 * 附件信息模型
 * 
 * 
 */
public class Attachment {
	/**
	 * 附件编号
	 */
	public String aid;

	/**
	 * 标题
	 */
	public String description;

	/**
	 * 可阅读权限
	 */
	public String readperm;

	/**
	 * 是否为图片
	 */
	public String isimage;

	/**
	 * 附件 图片字节数组
	 */
	public byte[] picData = null;
	/**
	 * 消息处理句柄
	 */
	public Handler updateHandler = null;

	/**
	 * 附件URL地址
	 */
	public String url = null;

	public String pid = null;

	/**
	 * Counts re-downloads queued from picHandler. It is never reset, so the limit applies for the
	 * life of this object.
	 */
	private int flag = 0;// 用来标记该图片重新下载次数，不能超过3次

	/**
	 * 处理图片异步加载
	 */
	public Handler picHandler = new Handler() {
		// Runs on the thread whose Looper the Handler was created on, so every field update and UI
		// message happens there.
		@Override
		public void handleMessage(Message msg) {
			Log.e("picHandler", "picHandler_success" + msg.what);
			// Only what 301 is handled; other message codes are ignored.
			switch (msg.what) {
			// 如果图片异步加载完成
			case 301: {
				// 如果图片加载成功
				if (msg.obj != null) {
					// 将图片转化为字节数组
					picData = Util.bitmapToBytes((Bitmap) msg.obj);
					Log.e("picData", "长度1" + picData.length);
					// The UI is told before the SD write, so a failed cache write does not hide an
					// image that has already loaded.
					if (updateHandler != null)
						// 给界面发消息告诉界面图片加载完成
						updateHandler.sendMessage(updateHandler.obtainMessage(
								312, Attachment.this));

					// Cache write failures are only logged. picData stays set either way.
					try {
						// 将图片写入SD卡缓存
						FileHelper.writeFile(picData,
								FusionField.BBSPIC_PATH + "att_" + aid);
					} catch (SDUnavailableException e) {
						e.printStackTrace();
					} catch (SDNotEnouchSpaceException e) {
						e.printStackTrace();
					}
				} else {// 如果图片加载失败
						// 从SD卡里取图片
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					BitmapFactory.Options bo = new BitmapFactory.Options();
					// Asks the decoder to downsample the cached file by about five per side, which
					// keeps memory use low.
					bo.inSampleSize = 5;
					Bitmap bitmap = BitmapFactory.decodeFile(FusionField.BBSPIC_PATH + "att_" + aid, bo);
					// A width or height of -1 means the decoder could not read the file, whether
					// it is missing or damaged.
					if (bo.mCancel || bo.outWidth == -1 || bo.outHeight == -1) {
						// flag takes the values 0, 1 and 2 here, so at most three re-downloads are
						// queued. On the fourth failure the placeholder is used.
						if (flag <= 2) {
							// 重新下载图片
							Log.e("图片损坏", "正在重新下载图片" + aid);
							// The task is given this attachment; its later result is expected to
							// arrive at picHandler again as message 301.
							UserPicTask task = new UserPicTask(Attachment.this);
							LogicFace.getInstance().addPicRequest(task);
							flag++;
						} else {
							// 加载默认图片
							Bitmap b = BitmapFactory.decodeResource(LogicFace.currentActivity.getResources(), R.drawable.news_img_bg);
							// If the resource cannot be decoded, nothing is written, and an empty
							// array is stored and announced.
							if (b != null)// 压缩写入字节流
								b.compress(Bitmap.CompressFormat.PNG, 100, baos);
							byte[] value = baos.toByteArray();
							if (value != null) {
								picData = value;
								// 给界面发消息告诉界面图片加载完毕
								if (updateHandler != null)
									updateHandler.sendMessage(updateHandler.obtainMessage(312, Attachment.this));
							}
						}
					} else {
						// The cached image is re-encoded as JPEG at full quality, so picData holds
						// the re-compressed, downsampled image and not the original file bytes.
						if (bitmap != null)
							// 压缩写入字节流
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] data = baos.toByteArray();
						if (data != null) {
							picData = data;
							Log.e("picData", "长度:" + picData.length + "附件编号：" + aid);
							// 给界面发消息告诉界面图片加载完毕
							if (updateHandler != null)
								updateHandler.sendMessage(updateHandler.obtainMessage(312, Attachment.this));
						} else {// 加载默认图片
							Bitmap b = BitmapFactory.decodeResource(LogicFace.currentActivity.getResources(), R.drawable.news_img_bg);
							if (b != null)
								b.compress(Bitmap.CompressFormat.PNG, 100, baos);
							byte[] value = baos.toByteArray();
							if (value != null) {
								picData = value;
								// 给界面发消息告诉界面图片加载完毕
								if (updateHandler != null)
									updateHandler.sendMessage(updateHandler.obtainMessage(312, Attachment.this));
							}
						}
					}
				}
			}
				break;
			}
		}
	};

	/**
	 * Leaves description, pid, the handlers and flag as they are.
	 */
	public void destroy() {
		picData = null;
		aid = null;
		readperm = null;
		isimage = null;
		url = null;
	}
}
