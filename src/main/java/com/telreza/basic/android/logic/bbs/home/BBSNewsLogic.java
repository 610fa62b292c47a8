/*
 * Fetches the forum's latest feed and turns its JSON reply into lists of subject or picture items
 * for the UI. getNewPicsTheme and getNewTopicTheme build a request through BBSNewsRequest and hand
 * it the handler registered for that feed. The matching handle...Response method takes the reply.
 * A JSON object with "msg" becomes a what=315 message, and a JSON array is parsed item by item
 * into a list sent as what=311. While an item is parsed, its icon is read from a local cache
 * folder or queued as a UserPicTask on LogicFace, and a cached icon is reported to the UI handler
 * as what=301.
 */
package com.telreza.basic.android.logic.bbs.home;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.UserPicTask;
import com.telreza.basic.android.logic.model.bbshome.PictureItem;
import com.telreza.basic.android.logic.model.bbshome.SubjectItem;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.service.json.BBSNewsRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BBSNewsLogic {
    private static BBSNewsLogic instance = null;

    private BBSNewsLogic() {
    }

    /**
     * The single instance is created on the first call and returned on every later call.
     */
    public static BBSNewsLogic getInstance() {
	if (instance == null) {
	    instance = new BBSNewsLogic();
	}
	return instance;
    }

    /**
     * act "pic" selects the picture feed and any other value selects the topic feed; act must not
     * be null, because equals is called on it.
     */
    public void getBBSNewsData(String act) {
	if (act.equals("pic")) {
	    getNewPicsTheme(act);
	} else {
	    getNewTopicTheme(act);
	}
    }

    /**
     * Receives both the request's reply and the parsed result, so it has to be registered before
     * getNewPicsTheme is called or a reply is handled.
     */
    private Handler newPicsThemeHandler = null;

    public void registerNewPicsThemeHandler(Handler handler) {
	this.newPicsThemeHandler = handler;
    }

    public void getNewPicsTheme(String act) {
	// Builds the query "feed&act=<act>", for example "feed&act=pic", which LogicFace turns into
	// the full service URL.
	StringBuilder sb = new StringBuilder();
	sb.append("feed&act=");
	sb.append(act);

	BBSNewsRequest mRequest = new BBSNewsRequest(LogicFace.getInstance()
		.getBBSServiceURL(sb.toString()));
	// The handler object is passed as it is at this moment, so registering another handler later
	// does not redirect this request.
	mRequest.setHandler(newPicsThemeHandler);
	mRequest.getJSONResponse();
    }

    public void handleNewPicThemeResponse(Object response, int requestConfig,
	    Handler uiHandler) {
	String resultCode = null;
	// Only requestConfig 300 is handled; any other value is ignored and no message is sent.
	switch (requestConfig) {
	case 300:
	    // a JSON object carries an error message, a JSON array the picture list
	    if (response instanceof JSONObject) {
		JSONObject jsonObject = (JSONObject) response;
		// A JSON object without "msg" sends no message at all.
		if (jsonObject.has("msg")) {
		    resultCode = jsonObject.optString("msg");
		    Message message = new Message();
		    message.obj = resultCode;
		    message.what = 315;
		    newPicsThemeHandler.sendMessage(message);
		}
		break;
	    }
	    if (response instanceof JSONArray) {
		JSONArray jsonArray = (JSONArray) response;
		List<PictureItem> PictureItemList = new ArrayList<PictureItem>();
		int length = jsonArray.length();
		// Items are parsed in array order, so list index i matches array index i, and parsePicture
		// may start loading an icon for each item.
		for (int i = 0; i < length; i++) {
		    JSONObject jsonTemp = jsonArray.optJSONObject(i);
		    PictureItemList.add(parsePicture(jsonTemp, uiHandler));
		}
		// An empty array still sends what=311 with an empty list; the what=301 messages for cached
		// icons were already sent to uiHandler during parsing, before this one.
		Message message = new Message();
		message.obj = PictureItemList;
		message.what = 311;
		newPicsThemeHandler.sendMessage(message);
	    }
	    break;
	default:
	    break;
	}
    }

    private Handler newTopicThemeHandler = null;

    public void registerNewTopicThemeHandler(Handler handler) {
	this.newTopicThemeHandler = handler;
    }

    public void getNewTopicTheme(String act) {
	StringBuilder sb = new StringBuilder();
	sb.append("feed&act=");
	sb.append(act);

	BBSNewsRequest mRequest = new BBSNewsRequest(LogicFace.getInstance()
		.getBBSServiceURL(sb.toString()));
	mRequest.setHandler(newTopicThemeHandler);
	mRequest.getJSONResponse();
    }

    public void handleNewTopicThemeBBSNewsResponse(Object response,
	    int requestConfig, Handler uiHandler) {
	String resultCode = null;
	switch (requestConfig) {
	case 300:
	    // This is the same split as the picture reply: an error object becomes what=315 and an
	    // array becomes a list of SubjectItem sent as what=311.
	    if (response instanceof JSONObject) {
		JSONObject jsonObject = (JSONObject) response;
		if (jsonObject.has("msg")) {
		    resultCode = jsonObject.optString("msg");
		    Message message = new Message();
		    message.obj = resultCode;
		    message.what = 315;
		    newTopicThemeHandler.sendMessage(message);
		}
		break;
	    }
	    if (response instanceof JSONArray) {
		JSONArray jsonArray = (JSONArray) response;
		List<SubjectItem> subItemList = new ArrayList<SubjectItem>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
		    JSONObject jsonTemp = jsonArray.optJSONObject(i);
		    subItemList.add(parseSubject(jsonTemp, uiHandler));
		}
		Message message = new Message();
		message.obj = subItemList;
		message.what = 311;
		newTopicThemeHandler.sendMessage(message);
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * Copies the string fields into a new SubjectItem, where optString yields "" for an absent
     * key, then starts loading the author's icon.
     */
    public SubjectItem parseSubject(JSONObject jsonObject, Handler uiHandler) {
	SubjectItem subItem = new SubjectItem();
	subItem.dateLine = jsonObject.optString("dateline");
	subItem.author = jsonObject.optString("author");
	subItem.authorId = jsonObject.optString("authorid");
	subItem.message = jsonObject.optString("message");
	subItem.name = jsonObject.optString("name");
	subItem.pid = jsonObject.optString("pid");
	subItem.replies = jsonObject.optString("replies");
	subItem.subject = jsonObject.optString("subject");
	subItem.tid = jsonObject.optString("tid");
	subItem.views = jsonObject.optString("views");
	// icon is assigned only when the key exists, so without it the field keeps the SubjectItem
	// default instead of becoming "".
	if (jsonObject.has("icon")) {
	    subItem.icon = jsonObject.optString("icon");
	}
	subItem.image = jsonObject.optString("image");
	subItem.iconId = jsonObject.optString("iconid");
	// updateHandler must be set before getPostInfoIcon runs, because a cached icon is reported
	// through it.
	if (subItem.authorId != null || !"".equals(subItem.authorId)) { // parse
															    // icon
	    subItem.updateHandler = uiHandler;
	    getPostInfoIcon(subItem);
	}
	return subItem;
    }

    // 解析最新图像主题列表JSON
    public PictureItem parsePicture(JSONObject jsonObject, Handler uiHandler) {
	// The image is looked up only when the reply has "url"; without that key, url and
	// updateHandler stay unset and no icon request is made.
	PictureItem pictureItem = new PictureItem();
	pictureItem.afDesc = jsonObject.optString("af_desc");
	pictureItem.aid = jsonObject.optString("aid");
	pictureItem.pid = jsonObject.optString("pid");
	pictureItem.tid = jsonObject.optString("tid");
	pictureItem.subject = jsonObject.optString("subject");
	if (jsonObject.has("url")) {
	    pictureItem.url = jsonObject.optString("url");
	    pictureItem.updateHandler = uiHandler;
	    getPictureItemIcon(pictureItem);
	}
	return pictureItem;
    }

	/**
	 * Returns nothing. When the icon is cached, it is stored in iconData and the item is sent as
	 * what=301; otherwise a UserPicTask for the item is queued on LogicFace.
	 */
	public void getPostInfoIcon(SubjectItem info) {
		Log.i("==getPostInfoIcon==", "info.authorId=" + info.authorId);
		if (info.authorId == null || "".equals(info.authorId))
			return;
	
		// authorId is used as a file name under USERPIC_PATH, and the file is read only if that
		// name resolves inside the folder; otherwise data stays null and the network path is
		// taken.
		byte[] data = isInsideFolder(FusionField.USERPIC_PATH, info.authorId)
				? FileHelper.readFilebytes(FusionField.USERPIC_PATH + info.authorId)
				: null;
		// A missing or zero-length cached file counts as not cached.
		if (data == null || data.length == 0) {
			UserPicTask userPicTask = new UserPicTask(info);
			LogicFace.getInstance().addPicRequest(userPicTask);
		}
		else{
			info.iconData = data;
			info.updateHandler.sendMessage(
					info.updateHandler.obtainMessage(
							301, info)/* 发送更新UI消息 */);
		}
	
	}

	/**
	 * This is the same cache-or-fetch flow as getPostInfoIcon, but keyed by url under BBSPIC_PATH.
	 */
	public void getPictureItemIcon(PictureItem info) {
		Log.i("==getPostInfoIcon==", "info.url=" + info.url);
		if (info.url == null || "".equals(info.url))
			return;
		byte[] data = isInsideFolder(FusionField.BBSPIC_PATH, info.url)
				? FileHelper.readFilebytes(FusionField.BBSPIC_PATH + info.url)
				: null;
		if (data == null || data.length == 0) {//本地没有缓存文件 通过网络获取图像
			UserPicTask userPicTask = new UserPicTask(info);
			LogicFace.getInstance().addPicRequest(userPicTask);
		}
		else{
			info.iconData = data;
			info.updateHandler.sendMessage(
					info.updateHandler.obtainMessage(
							301, info)/* 发送更新UI消息 */);
		}
	
	}

	/**
	 * Tells whether base + name, once made canonical (with "." and ".." resolved), lies in the
	 * folder that base names or below it. For base "/sdcard/pic/", name "12" has parent
	 * "/sdcard/pic", which equals baseDir, so the result is true. Name "../12" resolves to
	 * "/sdcard/12", whose ancestors "/sdcard" and "/" never match, so the result is false.
	 */
	private static boolean isInsideFolder(String base, String name) {
		try {
			// Appending "x" and taking the parent gives the directory that base denotes when base
			// ends in a separator: "/sdcard/pic/x" gives "/sdcard/pic".
			File baseDir = new File(base + "x").getCanonicalFile().getParentFile();
			File parent = new File(base + name).getCanonicalFile().getParentFile();
			// Walks up one level at a time until the root, whose parent is null.
			while (parent != null) {
				if (parent.equals(baseDir)) {
					return true;
				}
				parent = parent.getParentFile();
			}
		} catch (IOException e) {
			// An I/O failure during canonicalization is logged and treated as outside the folder,
			// so the caller fetches the image over the network.
			Log.w("==isInsideFolder==", e);
		}
		return false;
	}

}
