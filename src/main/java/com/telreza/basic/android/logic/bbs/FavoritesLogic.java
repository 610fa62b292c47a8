package com.telreza.basic.android.logic.bbs;

import android.os.Handler;

import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.ForumInfo;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.service.json.Request;
import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesLogic {

	private static FavoritesLogic instance = null;

	private Handler cancelFavHandler;

	private Handler favoriteHandler;

	private Handler favoriteListHandler;

	private Handler favoriteListHandler2;

	private FavoritesLogic() {

	}

	public static FavoritesLogic getInstance() {
		if (instance == null) {
			instance = new FavoritesLogic();
		}
		return instance;
	}

	public void registerFavoriteHandler(Handler handler) {
		this.favoriteHandler = handler;
	}

	public void registerFavoriteListHandler(Handler handler) {
		this.favoriteListHandler = handler;
	}

	public void registerFavoriteList2Handler(Handler handler) {
		this.favoriteListHandler2 = handler;
	}

	public void registerCancelFavHandler(Handler handler) {
		this.cancelFavHandler = handler;
	}

	public void sendAddFavoriteRequest(String tid, String fid) {
		String parameters = null;
		if (tid != null) {
			parameters = "my&item=fav&tid=" + tid;
		} else if (fid != null) {
			parameters = "my&item=fav&fid=" + fid;
		}
		if (parameters != null) {
			Request request = new Request(LogicFace.getInstance()
					.getBBSServiceURL(parameters));
			request.setHandler(favoriteHandler);
			request.sendGetRequest();
		}
	}

	public void handlerAddFavoriteRequest(Object jsonObj, int what) {
		switch (what) {
		case 300:
			JSONObject json = (JSONObject) jsonObj;
			if (json.has("msg")) {
				String result = json.optString("msg");
				if ("thread_exists".equals(result)
						|| "forum_exists".equals(result)) {
				} else if ("thread_added".equals(result)
						|| "forum_added".equals(result)) {
				}
			}
			break;
		}
	}

	public void sendCancelFavRequest(String tid, String fid) {
		String parameters = null;
		if (tid != null) {
			parameters = "my&item=fav&tid=" + tid + "&act=remove";
		} else if (fid != null) {
			parameters = "my&item=fav&fid=" + fid + "&act=remove";
		}
		if (parameters != null) {
			Request request = new Request(LogicFace.getInstance()
					.getBBSServiceURL(parameters));
			request.setHandler(cancelFavHandler);
			request.sendGetRequest();
		}
	}

	public void handlerCancelFavRequest(Object jsonObj, int what) {
		switch (what) {
		case 300:
			JSONObject json = (JSONObject) jsonObj;
			if (json.has("msg")) {
				String result = json.optString("msg");
				if ("thread_exists".equals(result)
						|| "forum_exists".equals(result)) {
				} else if ("thread_added".equals(result)
						|| "forum_added".equals(result)) {
				}
			}
			break;
		}
	}

	public void sendFavoriteListRequest(String type) {
		String parameters = null;
		if (type == null) {
			parameters = "type=thread";
		} else {
			parameters = "type=" + type;
		}
		Request request = new Request(LogicFace.getInstance()
				.getBBSServiceURL(parameters));
		if (type == null || "thread".equals(type)) {
			request.setHandler(favoriteListHandler);
		} else {
			request.setHandler(favoriteListHandler2);
		}
		request.sendGetRequest();
	}

	public void handlerFavoriteListRequest(Object jsonObj, int what) {
		switch (what) {
		case 300:
			JSONObject json = (JSONObject) jsonObj;
			PageListData pageData = new PageListData();
			if (json.has("info")) {
				pageData.page = LogicFace.getInstance().parsePageInfo(json
						.optJSONObject("info"));
			}
			if (json.has("list")) {
				JSONArray array = json.optJSONArray("list");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					pageData.data.add(parseBBSInfo(array.optJSONObject(i)));
				}
			}
			
			break;
		}
	}

	private BBSInfo parseBBSInfo(JSONObject jsonObj) {
		BBSInfo bbs = new BBSInfo();
		bbs.t_tid = jsonObj.optString("t_tid");
		bbs.tid = jsonObj.optString("tid");
		bbs.fid = jsonObj.optString("fid");
		bbs.subject = jsonObj.optString("subject");
		bbs.replies = jsonObj.optString("replies");
		bbs.lastpost = jsonObj.optString("lastpost");
		bbs.lastposter = jsonObj.optString("lastposter");
		bbs.forumname = jsonObj.optString("forumname");
		return bbs;
	}

	public void handlerFavoriteList2Request(Object jsonObj, int what) {
		switch (what) {
		case 300:
			JSONObject json = (JSONObject) jsonObj;
			PageListData pageData = new PageListData();
			if (json.has("info")) {
				pageData.page = LogicFace.getInstance().parsePageInfo(json
						.optJSONObject("info"));
			}
			if (json.has("list")) {
				JSONArray array = json.optJSONArray("list");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					pageData.data.add(parseForumInfo(array.optJSONObject(i)));
				}
			}
			break;
		}
	}

	private ForumInfo parseForumInfo(JSONObject jsonObj) {
		ForumInfo forum = new ForumInfo();
		forum.fid = jsonObj.optString("fid");
		forum.f_fid = jsonObj.optString("f_fid");
		forum.name = jsonObj.optString("name");
		forum.threads = jsonObj.optString("threads");
		forum.posts = jsonObj.optString("posts");
		forum.lastpost = jsonObj.optString("lastpost");
		forum.todayposts = jsonObj.optString("todayposts");
		forum.forumname = jsonObj.optString("forumname");
		return forum;
	}

}
