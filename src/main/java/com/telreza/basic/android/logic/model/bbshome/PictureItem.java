/*
 * Attachment picture record for a forum thread; its picHandler turns a loaded icon into a 40x40
 * byte array, caches it under BBSPIC_PATH plus url, and tells updateHandler to redraw. Message 301
 * carries the Bitmap in obj, while a null obj makes the handler load the cached file instead. Each
 * cache path is checked with isInBase before it is read or written.
 */
package com.telreza.basic.android.logic.model.bbshome;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class PictureItem {
	public String aid;//		附件id
	public String afDesc;//		附件说明
	public String tid;//		主题id
	public String pid;//		帖子id
	public String subject="";//		标题
	public String url=null;
	public byte[] iconData=null;
	public Handler updateHandler=null;
	public String has_attention=null;
	
	public PictureItem(){
		aid="";
		afDesc="";
		tid="";
		pid="";
		subject="";
		url=null;
		iconData=null;
		updateHandler=null;
		has_attention=null;
	}
	
	/**
	 * Canonicalizes both paths and returns true only when the target lies below base: url
	 * "a/b.png" passes, "../b.png" resolves above base and fails, and an IOException gives false.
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
	
	public void destroy(){
		iconData=null;
		url = null;
		subject =null;
		pid =null;
		tid =null;
		afDesc =null;
		aid =null;
	}
	
	/**
	 * Built with no Looper argument, so it runs on the thread that created the item; only what 301
	 * is handled.
	 */
	public Handler picHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("==picHandler==", "picHandler");
			switch (msg.what) {
			case 301:
				if(msg.obj!=null){
					Bitmap bitmap=(Bitmap) msg.obj;
					bitmap=Util.changeBitmapSize(bitmap, 40, 40);
					iconData=Util.bitmapToBytes(bitmap);
					// The redraw is requested before the file write, so an SD card error only
					// loses the cache, not the update.
					if(updateHandler !=null)
						updateHandler.sendMessage(updateHandler.obtainMessage(301, PictureItem.this));
					try {
						if(isInBase(FusionField.BBSPIC_PATH, FusionField.BBSPIC_PATH+url))
							FileHelper.writeFile(iconData, FusionField.BBSPIC_PATH+url);
					} 
					catch (SDUnavailableException e) {
						e.printStackTrace();
					} 
					catch (SDNotEnouchSpaceException e) {
						e.printStackTrace();
					}
				}else{
					// no bitmap delivered: fall back to the cached file
					byte[] data=isInBase(FusionField.BBSPIC_PATH, FusionField.BBSPIC_PATH+url)
							? FileHelper.readFilebytes(FusionField.BBSPIC_PATH+url) : null;
					if(data!=null){
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						// Cache data that cannot be decoded leaves iconData as it was and sends
						// nothing.
						if(bitmap!=null){
							bitmap = Util.changeBitmapSize(bitmap, 40,
									40);
							iconData=Util.bitmapToBytes(bitmap);
							// As in the branch above, updateHandler is checked for null here.
							if(updateHandler !=null)
								updateHandler.sendMessage(updateHandler.obtainMessage(301, PictureItem.this));
						}
					}
				}
				break;
			}
		}
	};
}
