/*
 * Forum post summary whose author, counts and content are strings, plus an author avatar kept in
 * iconData. picHandler handles message 301: a Bitmap in obj is encoded to bytes, announced to
 * updateHandler with this post as obj, then saved as USERPIC_PATH plus authorId; a null obj
 * reloads those saved bytes. Because the file name is the author id, every post by the same author
 * shares one cached avatar.
 */
package com.telreza.basic.android.logic.model.bbshome;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.fusion.SDNotEnouchSpaceException;
import com.telreza.basic.android.fusion.SDUnavailableException;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.util.Util;

import java.io.File;
import java.io.IOException;

public class PostInfo {
	public String subject;
	public String tid;
	public String author;//作者
	public String authorId;
	public String displayOrder;
	public String readPerm;
	public String dateline;//发布时间
	public String icon;
	public String iconId;
	public byte[] iconData;
	public String price;//售价
	public String typeId;//tag的id
	public String views;//查看次数
	public String replies;//回复次数
	public String has_attention;
	public String message;//内容
	public String image;//图片url数组
	public Handler updateHandler = null;
	
	public PostInfo() {
		subject = "";
		tid = "";
		author = "";
		authorId = "";
		displayOrder = "";
		readPerm = "";
		dateline = "";
		iconId = "";
		icon = "";
		iconData = null;
		price = "";
		typeId = "";
		views = "";
		replies = "";
		message = "";
		image = "";
		updateHandler = null;
	}
	
	/**
	 * True only if path canonically resolves below base, so authorId "12" passes while "../12"
	 * fails; an IOException returns false.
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
	
	/**
	 * Nulls most fields so the avatar bytes can be freed; has_attention, image and updateHandler
	 * stay set.
	 */
	public void destroy(){
		message = null;
		replies = null;
		views = null;
		typeId = null;
		price = null;
		iconData = null;
		icon = null;
		iconId = null;
		dateline = null;
		readPerm = null;
		displayOrder = null;
		authorId = null;
		author = null;
		tid = null;
		subject = null;
	}
	
	/**
	 * Bound to the constructing thread's Looper; messages other than 301 are ignored.
	 */
	public Handler picHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("==picHandler==", "picHandler");
			switch (msg.what) {
			case 301:
				if(msg.obj!=null){
					// The bitmap is stored at full size here, with no 40x40 resize.
					iconData=Util.bitmapToBytes((Bitmap) msg.obj);
					// The redraw is sent before writing, so a failed SD write still lets the list
					// update.
					if(updateHandler !=null)
						updateHandler.sendMessage(updateHandler.obtainMessage(301, PostInfo.this));
					try {
							if(isInBase(FusionField.USERPIC_PATH, FusionField.USERPIC_PATH + authorId))
								FileHelper.writeFile(iconData, FusionField.USERPIC_PATH + authorId);
						} catch (SDUnavailableException e) {
							e.printStackTrace();
						} catch (SDNotEnouchSpaceException e) {
							e.printStackTrace();
						}
				}else{
					// no bitmap delivered: fall back to the cached file
					byte[] data=isInBase(FusionField.USERPIC_PATH, FusionField.USERPIC_PATH + authorId)
							? FileHelper.readFilebytes(FusionField.USERPIC_PATH + authorId) : null;
					if(data !=null){
						// Saved bytes are used as they are; a missing file or a path outside
						// USERPIC_PATH leaves iconData unchanged and sends nothing.
						iconData = data;
						if(updateHandler !=null)
							updateHandler.sendMessage(updateHandler
									.obtainMessage(301, PostInfo.this));
					}
				}
				break;
			}
		}
	};
}
