/*
 * Fetches the same forum feed as BBSNewsLogic, with its own singleton and handler fields, and
 * handles the reply the same way except for pictures. A picture reply that is a JSON array is
 * passed on unparsed as what=311, so no PictureItem is built and no icon is loaded for it. A topic
 * reply is still parsed into SubjectItem objects, and each author icon is read from the cache or
 * queued on LogicFace. A cached icon is reported as what=301.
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

public class BBSPicsLogic {
    private static BBSPicsLogic instance = null;

    private BBSPicsLogic() {
    }

    /**
     * This instance is separate from BBSNewsLogic's, so handlers registered on one are not seen by
     * the other.
     */
    public static BBSPicsLogic getInstance() {
	if (instance == null) {
	    instance = new BBSPicsLogic();
	}
	return instance;
    }

    /**
     * "pic" requests pictures and every other act requests topics; a null act throws.
     */
    public void getBBSNewsData(String act) {
	if (act.equals("pic")) {
	    getNewPicsTheme(act);
	} else {
	    getNewTopicTheme(act);
	}
    }

    /**
     * Must be registered before getNewPicsTheme is called, because the request and
     * handleNewPicThemeResponse both send to it.
     */
    private Handler newPicsThemeHandler = null;

    public void registerNewPicsThemeHandler(Handler handler) {
	this.newPicsThemeHandler = handler;
    }

    public void getNewPicsTheme(String act) {
	// The query becomes "feed&act=<act>", for example "feed&act=pic".
	StringBuilder sb = new StringBuilder();
	sb.append("feed&act=");
	sb.append(act);

	BBSNewsRequest mRequest = new BBSNewsRequest(LogicFace.getInstance()
		.getBBSServiceURL(sb.toString()));
	// The handler current at this call goes with the request, and later registrations do not
	// affect it.
	mRequest.setHandler(this.newPicsThemeHandler);
	mRequest.getJSONResponse();
    }

    public void handleNewPicThemeResponse(Object response, int requestConfig,
	    Handler uiHandler) {
	String resultCode = null;
	// Only requestConfig 300 produces messages.
	switch (requestConfig) {
	case 300:
	    // a JSON object carries an error message, a JSON array is passed on as is
	    if (response instanceof JSONObject) {
		JSONObject jsonObject = (JSONObject) response;
		// Without "msg" the object is dropped silently.
		if (jsonObject.has("msg")) {
		    resultCode = jsonObject.optString("msg");
		    Message message = new Message();
		    message.obj = resultCode;
		    message.what = 315;
		    this.newPicsThemeHandler.sendMessage(message);
		}
		break;
	    }
	    // The receiver gets the JSONArray itself and must parse each entry, for example with
	    // parsePicture; an empty array still sends what=311.
	    if (response instanceof JSONArray) {
		JSONArray jsonArray = (JSONArray) response;
		Message message = new Message();
		message.obj = jsonArray;
		message.what = 311;
		this.newPicsThemeHandler.sendMessage(message);
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * Target of both the topic request and its parsed reply; it has to be registered before
     * getNewTopicTheme is called.
     */
    private Handler newTopicThemeHandler = null;

    public void registerNewTopicThemeHandler(Handler handler) {
	this.newTopicThemeHandler = handler;
    }

    public void getNewTopicTheme(String act) {
	StringBuilder sb = new StringBuilder();
	sb.append("feed&act=");
	sb.append(act);

	final BBSNewsRequest mRequest = new BBSNewsRequest(
		LogicFace.getInstance().getBBSServiceURL(sb.toString()));
	// The handler is bound to the request here, so changing it later affects only newly built
	// requests.
	mRequest.setHandler(this.newTopicThemeHandler);
	mRequest.getJSONResponse();
    }

    public void handleNewTopicThemeBBSNewsResponse(Object response,
	    int requestConfig, Handler uiHandler) {
	String resultCode = null;
	switch (requestConfig) {
	case 300:
	    if (response instanceof JSONObject) {
		JSONObject jsonObject = (JSONObject) response;
		if (jsonObject.has("msg")) {
		    resultCode = jsonObject.optString("msg");
		    final Message message = new Message();
		    message.obj = resultCode;
		    message.what = 315;
		    this.newTopicThemeHandler.sendMessage(message);
		}
		break;
	    }
	    // Entries are parsed in array order; any cached author icon sends what=301 to uiHandler
	    // before the list message goes out.
	    if (response instanceof JSONArray) {
		final JSONArray jsonArray = (JSONArray) response;
		final List<SubjectItem> subItemList = new ArrayList<SubjectItem>();
		final int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
		    final JSONObject jsonTemp = jsonArray.optJSONObject(i);
		    subItemList.add(this.parseSubject(jsonTemp, uiHandler));
		}
		final Message message = new Message();
		message.obj = subItemList;
		message.what = 311;
		this.newTopicThemeHandler.sendMessage(message);
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * optString turns absent keys into "", except icon, which is copied only when present.
     */
    public SubjectItem parseSubject(JSONObject jsonObject, Handler uiHandler) {
	final SubjectItem subItem = new SubjectItem();
	subItem.author = jsonObject.optString("author");
	subItem.authorId = jsonObject.optString("authorid");
	subItem.message = jsonObject.optString("message");
	subItem.name = jsonObject.optString("name");
	subItem.pid = jsonObject.optString("pid");
	subItem.replies = jsonObject.optString("replies");
	subItem.subject = jsonObject.optString("subject");
	subItem.tid = jsonObject.optString("tid");
	subItem.views = jsonObject.optString("views");
	if (jsonObject.has("icon")) {
	    subItem.icon = jsonObject.optString("icon");
	}
	subItem.image = jsonObject.optString("image");
	subItem.iconId = jsonObject.optString("iconid");
	// updateHandler is set first because getPostInfoIcon reports a cached icon through it;
	// getPostInfoIcon itself returns early for an empty authorId.
	if (subItem.authorId != null || !"".equals(subItem.authorId)) { // parse
											// icon
	    subItem.updateHandler = uiHandler;
	    this.getPostInfoIcon(subItem);
	}
	return subItem;
    }

    // 解析最新图像主题列表JSON
    public PictureItem parsePicture(JSONObject jsonObject, Handler uiHandler) {
	final PictureItem pictureItem = new PictureItem();
	pictureItem.afDesc = jsonObject.optString("af_desc");
	pictureItem.aid = jsonObject.optString("aid");
	pictureItem.pid = jsonObject.optString("pid");
	pictureItem.tid = jsonObject.optString("tid");
	pictureItem.subject = jsonObject.optString("subject");
	// Without "url" the item keeps no handler and no image is requested.
	if (jsonObject.has("url")) {
	    pictureItem.url = jsonObject.optString("url");
	    pictureItem.updateHandler = uiHandler;
	    this.getPictureItemIcon(pictureItem);
	}
	return pictureItem;
    }

    /**
     * The result arrives by message, not by return value: either what=301 with iconData filled, or
     * a queued UserPicTask.
     */
    public void getPostInfoIcon(SubjectItem info) {
	Log.i("==getPostInfoIcon==", "info.authorId=" + info.authorId);
	if (info.authorId == null || "".equals(info.authorId)) {
	    return;
	}

	// The cached file is read only when authorId resolves inside USERPIC_PATH; otherwise data is
	// null.
	final byte[] data = isInsideFolder(FusionField.USERPIC_PATH,
		info.authorId) ? FileHelper.readFilebytes(FusionField.USERPIC_PATH
		+ info.authorId) : null;
	// An empty or unreadable cache counts as a miss and is fetched over the network.
	if (data == null || data.length == 0) {
	    final UserPicTask userPicTask = new UserPicTask(info);
	    LogicFace.getInstance().addPicRequest(userPicTask);
	} else {
	    info.iconData = data;
	    info.updateHandler.sendMessage(info.updateHandler.obtainMessage(
		    301, info)/* 发送更新UI消息 */);
	}

    }

    /**
     * Follows the same cache-or-fetch flow, using url as the file name under BBSPIC_PATH.
     */
    public void getPictureItemIcon(PictureItem info) {
	Log.i("==getPostInfoIcon==", "info.url=" + info.url);
	if (info.url == null || "".equals(info.url)) {
	    return;
	}
	final byte[] data = isInsideFolder(FusionField.BBSPIC_PATH, info.url)
		? FileHelper.readFilebytes(FusionField.BBSPIC_PATH + info.url)
		: null;
	if (data == null || data.length == 0) {// 本地没有缓存文件 通过网络获取图像
	    final UserPicTask userPicTask = new UserPicTask(info);
	    LogicFace.getInstance().addPicRequest(userPicTask);
	} else {
	    info.iconData = data;
	    info.updateHandler.sendMessage(info.updateHandler.obtainMessage(
		    301, info)/* 发送更新UI消息 */);
	}

    }

    /**
     * Canonicalizes base + name and walks up its parents looking for base's own directory. With
     * base "/data/pic/", name "a/b.jpg" passes at the second parent, while "../b.jpg" never
     * matches.
     */
    private static boolean isInsideFolder(String base, String name) {
	try {
	    // The parent of base + "x" is the folder base names when base ends with a separator.
	    final File baseDir = new File(base + "x").getCanonicalFile()
		    .getParentFile();
	    File parent = new File(base + name).getCanonicalFile()
		    .getParentFile();
	    while (parent != null) {
		if (parent.equals(baseDir)) {
		    return true;
		}
		parent = parent.getParentFile();
	    }
	} catch (IOException e) {
	    // An IOException yields false, which sends the caller to the network path.
	    Log.w("==isInsideFolder==", e);
	}
	return false;
    }
}
