package com.telreza.basic.android.logic.bbs;

import android.util.Log;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.Attachment;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.UserInfo;
import com.telreza.basic.android.logic.model.bbshome.PictureItem;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.logic.model.bbshome.SubjectItem;
import com.telreza.basic.android.logic.model.msg.MessageItem;
import com.telreza.basic.android.service.json.Request;
import com.telreza.basic.android.service.threadpool.TaskObject;

import java.util.TimerTask;

public class UserPicTask implements TaskObject {

	private PostInfo postInfo = null;

	private SubjectItem subjectInfo = null;
	
	private PictureItem pictureInfo = null;
	
	private BBSInfo bbsInfo = null;

	private Attachment attachment = null;

	private MessageItem messageItem = null;
	
	private int type = -1;

	private UserInfo userInfo = null;

	public UserPicTask(Attachment attach) {
		this.attachment = attach;
	}

	public UserPicTask(BBSInfo bbsInfo) {
		this.bbsInfo = bbsInfo;
	}


	public UserPicTask(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	public UserPicTask(PictureItem picInfo) {
		this.pictureInfo = picInfo;
	}
	
	
	public UserPicTask(PostInfo info) {
		this.postInfo = info;
	}

	public UserPicTask(SubjectItem info) {
		this.subjectInfo = info;
	}

	public UserPicTask(MessageItem info, int type) {
		this.messageItem = info;
		this.type = type;
	}

	public void runTask() throws InterruptedException {
		if (postInfo != null) {
			Request request = new Request("http://u.medboard.example/u/avatar.php?uid=" + postInfo.authorId + "&size=small");
			request.setHandler(postInfo.picHandler);
			request.sendPicRequest(FusionField.USERPIC_PATH + postInfo.authorId);
		} else if (subjectInfo != null) {
			Request request = new Request("http://u.medboard.example/u/avatar.php?uid=" + subjectInfo.authorId + "&size=small");
			request.setHandler(subjectInfo.picHandler);
			request.sendPicRequest(FusionField.USERPIC_PATH + subjectInfo.authorId);
		}else if(pictureInfo != null){
			Request request = new Request("http://www.medforum.example/med/attachment.php?aid=" + pictureInfo.url);
			request.setHandler(pictureInfo.picHandler);
			request.sendPicRequest(FusionField.BBSPIC_PATH + pictureInfo.url);
		}else if(bbsInfo != null){
			Request request = new Request("http://u.medboard.example/u/avatar.php?uid=" + bbsInfo.authorid + "&size=small");
			request.setHandler(bbsInfo.picHandler);
			request.sendPicRequest(FusionField.USERPIC_PATH + bbsInfo.authorid);
		} else if (attachment != null) {
			Log.e("LoadAttachmentPic", "加载图片中");
			String parameters = "attach&aid=" + attachment.aid + "&w=75&h=75";
			String url = null;
			if (attachment.url != null) {
				parameters = "http://www.medforum.example/med/attachment.php?aid=" + attachment.url;
				url = parameters;
			} else {
				url = LogicFace.getInstance().getBBSServiceURL(parameters);
			}
			Request request = new Request(url);
			request.setHandler(attachment.picHandler);
			request.sendPicRequest(FusionField.BBSPIC_PATH + "att_"	+ attachment.aid);
		} else if (messageItem != null) {
			String uid;
			if (type == 0) {
				uid = messageItem.msgfromid;
			} else {
				uid = messageItem.msgtoid;
			}
			Request request = new Request("http://u.medboard.example/u/avatar.php?uid=" + uid + "&size=small");
			request.setHandler(messageItem.picHandler);
			request.sendPicRequest(FusionField.USERPIC_PATH + uid);
		} else if (userInfo != null) {
			Request request = new Request("http://u.medboard.example/u/avatar.php?uid=" + userInfo.uid + "&size=small");
			request.setHandler(userInfo.picHandler);
			request.sendPicRequest(FusionField.USERPIC_PATH + userInfo.uid);
		}
	}

	public void onCancelTask() {

	}

	public void onTaskResponse(int responseCode) {

	}

	public void setTimeoutTask(TimerTask timeoutTask) {

	}

	public void startTimeoutTimer() {

	}

	public void stopTimeoutTimer() {

	}




}
