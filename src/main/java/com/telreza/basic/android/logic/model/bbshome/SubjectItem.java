/*
 * Subject listing entry holding a forum name, counts and an author avatar in iconData. picHandler
 * handles message 301: a Bitmap in obj is turned into bytes, reported to updateHandler with this
 * item, and written to USERPIC_PATH plus authorId, while a null obj reads that file back instead.
 * Since the file name is the author id, the cache is shared with any other entry by the same
 * author.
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

public class SubjectItem {
	public String subject;
	public String message;
	public String author;
	public String authorId;
	public String tid;
	public String pid;
	public String name;//版块名
	public String views;//访问数量
	public String replies;//回复数
	public String iconId=null;
	public String image=null;
	public String icon=null;
	public byte[] iconData=null;
	public String dateLine=null;
	public String has_attention=null;
	public Handler updateHandler=null;
	
	public SubjectItem(){
		subject="";
		message="";
		author="";
		authorId="";
		tid="";
		pid="";
		name="";
		views="";
		replies="";
		iconId=null;
		image=null;
		icon=null;
		iconData=null;
		dateLine=null;
		has_attention=null;
		updateHandler=null;
	}
	
	/**
	 * Returns true only when path canonicalizes to somewhere below base; an id like "../7" and an
	 * IOException both give false.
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
	 * Drops only the avatar bytes; text fields and updateHandler stay set.
	 */
	public void destroy(){
		iconData=null;
	}
	
	/**
	 * Tied to the Looper of the thread that constructed this item; only what 301 does anything.
	 */
	public Handler picHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("==picHandler==", "picHandler");
			switch (msg.what) {
			case 301:
				if(msg.obj!=null){
					iconData=Util.bitmapToBytes((Bitmap) msg.obj);
					// The redraw is requested before the write, so an SD error never blocks it.
					if(updateHandler !=null)
						updateHandler.sendMessage(updateHandler.obtainMessage(301, SubjectItem.this));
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
					// A path that fails isInBase gives null here, so iconData stays unchanged and
					// no update is sent.
					if(data !=null){
						// Cached bytes are used raw; as in the branch above, updateHandler is
						// checked for null.
						iconData = data;
						if(updateHandler !=null)
							updateHandler.sendMessage(updateHandler
									.obtainMessage(301, SubjectItem.this));
					}
				}
				break;
			}
		}
	};
}
