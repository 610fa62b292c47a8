/*
 * Turns forum JSON responses into beans: forum lists, forum details, thread lists, thread detail
 * pages and notices. Parsing is layered. parseForums and parseForumDetail share parseForum, which
 * reuses parseThreads for its "list" array. parseDetail reuses parsePost for the opening post and
 * for each floor. Missing fields take optX defaults: an empty string, 0, false, or "0" for counts
 * and support. Malformed JSON, or a detail without a "thread" object, raises JSONException. Some
 * methods are static and others need getInstance(); the instance holds no state.
 */
package com.telreza.basic.android.apps.luntan.data;

import com.telreza.basic.android.apps.bingli.parser.CaseParser;
import com.telreza.basic.android.apps.luntan.bean.ForumDetailBean;
import com.telreza.basic.android.apps.luntan.bean.NoteItem;
import com.telreza.basic.android.apps.luntan.bean.PostBean;
import com.telreza.basic.android.apps.luntan.bean.ThreadDetailBean;
import com.telreza.basic.android.apps.luntan.bean.ThreadItemBean;
import com.telreza.basic.android.apps.luntan.bean.ThreadtypeBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析论坛数据。帖子 {tid, title, username, date, replies, views, digest}；
 * 版块 {fid, name, moderator, introduction, topics, todaytopics, replies, todayreplies, digest, collected,
 * types:[{typeid, name}], list:[帖子]}；帖子详情 {thread:{第1层}, collected, total, list:[层]}，
 * 层 {pid, tid, fid, authorId, username, avatar, from, title, content, floor, date, support, images:[{url, note}]}；
 * 通知 [{type, tid, content, date}]
 */
public class ForumDataRequest {
	private static ForumDataRequest instance;

	/**
	 * init() is synchronized, so two threads cannot each create an instance. getInstance() calls
	 * it every time, so whichever call comes first creates it.
	 */
	public static synchronized void init() {
		if (instance == null) {
			instance = new ForumDataRequest();
		}
	}

	public static ForumDataRequest getInstance() {
		init();
		return instance;
	}

	public ForumDetailBean parseForumDetail(String data) throws JSONException {
		return parseForum(new JSONObject(data));
	}

	/** 版块列表 */
	public List<ForumDetailBean> parseForums(String data) throws JSONException {
		List<ForumDetailBean> forums = new ArrayList<ForumDetailBean>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			forums.add(parseForum(array.getJSONObject(i)));
		}
		return forums;
	}

	private static ForumDetailBean parseForum(JSONObject json) throws JSONException {
		ForumDetailBean forum = new ForumDetailBean();
		forum.fid = json.optString("fid");
		forum.forumName = json.optString("name");
		forum.moderator = json.optString("moderator");
		forum.introduction = json.optString("introduction");
		// Counts are kept as strings, with "0" in place of a missing key.
		forum.topicCount = json.optString("topics", "0");
		forum.todayTopicCount = json.optString("todaytopics", "0");
		forum.replyCount = json.optString("replies", "0");
		forum.todayReplyCount = json.optString("todayreplies", "0");
		forum.hasDigest = json.optBoolean("digest");
		forum.collected = json.optBoolean("collected");
		JSONArray types = json.optJSONArray("types");
		// The null check inside the loop condition skips forums that have no "types" array. Each
		// entry is fetched twice, once for each field.
		for (int i = 0; types != null && i < types.length(); i++) {
			ThreadtypeBean type = new ThreadtypeBean();
			type.typeId = types.getJSONObject(i).optString("typeid");
			type.name = types.getJSONObject(i).optString("name");
			forum.threadTypes.add(type);
		}
		JSONArray list = json.optJSONArray("list");
		if (list != null) {
			// The array is turned back into text so that parseThreads can be reused. Without a
			// "list" array, threads stays as the empty list the bean starts with.
			forum.threads = parseThreads(list.toString());
		}
		return forum;
	}

	/** 帖子列表 */
	public static List<ThreadItemBean> parseThreads(String data) throws JSONException {
		List<ThreadItemBean> threads = new ArrayList<ThreadItemBean>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			ThreadItemBean thread = new ThreadItemBean();
			thread.tid = json.optString("tid");
			thread.title = json.optString("title");
			thread.username = json.optString("username");
			thread.date = json.optLong("date");
			thread.replies = json.optInt("replies");
			thread.views = json.optInt("views");
			thread.digest = json.optBoolean("digest");
			threads.add(thread);
		}
		return threads;
	}

	public static ThreadDetailBean parseDetail(String data, int page) throws JSONException {
		JSONObject json = new JSONObject(data);
		ThreadDetailBean detail = new ThreadDetailBean();
		// getJSONObject throws when "thread" is missing, unlike the optional fields read after it.
		detail.post = parsePost(json.getJSONObject("thread"));
		detail.collected = json.optBoolean("collected");
		detail.totalPosts = json.optInt("total");
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			PostBean post = parsePost(list.getJSONObject(i));
			// Only floor 1 receives the page-level collected flag, as "1" or "0". Other floors
			// keep null.
			if (post.floor == 1) {
				post.collected = detail.collected ? "1" : "0";
			}
			detail.posts.add(post);
		}
		return detail;
	}

	public static PostBean parsePost(JSONObject json) throws JSONException {
		PostBean post = new PostBean();
		post.pid = json.optString("pid");
		post.tid = json.optString("tid");
		post.fid = json.optString("fid");
		post.authorId = json.optString("authorId");
		post.username = json.optString("username");
		post.avatar = json.optString("avatar");
		post.from = json.optString("from");
		post.title = json.optString("title");
		post.content = json.optString("content");
		post.floor = json.optInt("floor");
		post.date = json.optLong("date");
		post.support = json.optString("support", "0");
		// The images are passed to CaseParser.parseImages, which receives null when the "images"
		// key is absent.
		post.images = CaseParser.parseImages(json.optJSONArray("images"));
		return post;
	}

	/**
	 * Notices arrive as a bare array. type and date default to 0, and tid and content default to
	 * an empty string.
	 */
	public List<NoteItem> parseNotices(String data) throws JSONException {
		List<NoteItem> notes = new ArrayList<NoteItem>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			NoteItem note = new NoteItem();
			note.type = json.optInt("type");
			note.tid = json.optString("tid");
			note.content = json.optString("content");
			note.date = json.optLong("date");
			notes.add(note);
		}
		return notes;
	}
}
