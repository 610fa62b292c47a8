/*
 * Models one forum thread or post, as loaded from the server, plus its author avatar and
 * attachments. The author avatar loads asynchronously. picHandler receives 301 with a Bitmap,
 * stores it in userPicData, tells the UI's updateHandler with 301 and this object, and caches it
 * on the SD card under the author id. If the load fails, it falls back to that cached file.
 * destroy releases the attachments and clears the text fields, so the object should not be read
 * afterwards.
 */
package com.telreza.basic.android.logic.model.bbs;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.fusion.SDNotEnouchSpaceException;
import com.telreza.basic.android.fusion.SDUnavailableException;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题信息模型
 * 
 * 
 */
public class BBSInfo {
	public String first = "";

	public String attention = ""; // 是否关注 0为未关注，其他 已关注

	/**
	 * Avatar bytes filled only by picHandler; they stay null until a load or a cache read
	 * succeeds.
	 */
	public byte[] userPicData = null;

	/**
	 * Set by the UI before loading; while it is null, loaded avatars are stored but nobody is
	 * told.
	 */
	public Handler updateHandler = null;

	public String t_tid = "";

	public String fid = "";
	
	/**
	 * 帖子标题
	 */
	public String subject = "";

	/**
	 * 回复数
	 */
	public String replies = "";

	/**
	 * 回复时间
	 */
	public String lastpost = "";

	/**
	 * 最后回复人
	 */
	public String lastposter = "";

	/**
	 * 帖子编号
	 */
	public String tid = "";

	/**
	 * 板块名称
	 */
	public String forumname = "";

	/**
	 * 帖子内容
	 */
	public String message = "";

	/**
	 * 帖子作者
	 */
	public String author = "";

	/**
	 * 作者ID
	 */
	public String authorid = "";

	/**
	 * 是否有图片附件
	 */
	public boolean hasAttachment = false;

	/**
	 * 是否有非图片附件
	 */
	public boolean hasOtherAttachment = false;

	/**
	 * 昵称
	 */
	public String name = "";

	/**
	 * 浏览次数
	 */
	public String views = "";

	/**
	 * 主题类型 1：置顶 2：精华
	 */
	public String displayorder = "";

	public String iconid = "";

	/**
	 * 出价
	 */
	public String price = "";

	/**
	 * 0表示无附件 ，1表示有附件
	 */
	public String is_attachment;
	
	/**
	 * 主题分类 id
	 */
	public String typeid = "";
	
	public String pid = "";
	
	/**
	 * 主题添加时间
	 */
	public String dateline;
	
	public String onLine = "";

	/**
	 * 附件列表
	 */
	public List<Attachment> attachList = new ArrayList<Attachment>();
	
	public String floor = "";
	
	/**
	 * Adapter of the post's image gallery, held so attachment updates can reach the view showing
	 * them.
	 */
	public BBSContentActivity.ImageAdapter imageAdapter = null;

	/**
	 * Each attachment is destroyed before the list is cleared, so its picture bytes are dropped
	 * too. Many string fields become null rather than "", so reading them after this can throw.
	 */
	public void destroy() {
		userPicData = null;
		for (int i = 0; i < attachList.size(); i++) {
			Attachment temp = attachList.get(i);
			temp.destroy();
		}
		attachList.clear();
		t_tid = null;
		fid = null;
		subject = null;
		replies = null;
		lastpost = null;
		lastposter = null;
		tid = null;
		forumname = null;
		message = null;
		dateline = null;
		author = null;
		authorid = null;
		name = null;
		views = null;
		displayorder = null;
		iconid = null;
		price = null;
		typeid = null;
		pid = null;
		attention = null;
		first = null;
	}

	/**
	 * 处理头像异步加载
	 */
	public Handler picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 301 is handled; other codes are ignored.
			switch (msg.what) {
			// 如果图片异步加载完成
			case 301: {
				if (msg.obj != null) {
					// The UI is told before the cache write, so an SD error affects only the
					// cache.
					userPicData = Util.bitmapToBytes((Bitmap) msg.obj);
					if (updateHandler != null)
						updateHandler.sendMessage(updateHandler.obtainMessage(301, BBSInfo.this));
					try {
						// The cache file is named by authorid alone, so every post by the same
						// author shares one avatar file.
						FileHelper.writeFile(userPicData, FusionField.USERPIC_PATH + authorid);
					} catch (SDUnavailableException e) {
						e.printStackTrace();
					} catch (SDNotEnouchSpaceException e) {
						e.printStackTrace();
					}
				} else {
					byte[] data = null;
					// If the file is missing, the result is null and the UI is not told, so the
					// avatar stays unset.
					data = FileHelper.readFilebytes(FusionField.USERPIC_PATH + authorid);
					if (data != null) {
						userPicData = data;
						if (updateHandler != null)
							updateHandler.sendMessage(updateHandler.obtainMessage(301, BBSInfo.this));
					}

				}
			}
				break;
			}
		}
	};
}
