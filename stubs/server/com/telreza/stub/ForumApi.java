package com.telreza.stub;

/*
 * The forum endpoints (the forum tabs, LunTanListActivity, LuntanDetailActivity, LuntanCreateTieziActivity,
 * LuntanSearchActivity, LuntanThemesActivity, LuntanCommentActivity, LuntanNotesActivity) and the topic
 * endpoints (TopicDetailActivity), on BackendStub's records (see PageApi and CaseApi), plus
 *   forums          {fid, name, moderator, introduction, types: [{typeid, name}]}
 *   forum_threads   {tid, fid, typeid, title, authorId, username, date, views, digest}
 *   forum_posts     {pid, tid, fid, floor, ...}   (floor 1 is the thread's own text)
 *   banners         {title, img, type, link}     (in the order held)
 *   notices         {uid, type, tid, content, date}
 *   topics          {tid, uid, showname, deptname, title, content, from, addtime, avatar, link, images}
 *   topic_comments  {id, tid, uid, showname, deptname, avater, content, from, addtime, support, jingp, replyto}
 * Lists are newest first.
 */

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForumApi {

    private ForumApi() {
    }

    public static void install(BackendStub stub) {
        // post a thread: uid, username, fid, title, message, typeid, images (uploaded image ids); answers the
        // beans earned, none (as for a case)
        stub.route("/zlzs/v6/med/issuethread", req -> {
            String uid = req.param("uid"), title = req.param("title"), message = req.param("message");
            if (PageApi.empty(uid)) return BackendStub.error(401, "请先登录");
            JSONObject forum = stub.find("forums", "fid", req.param("fid"));
            if (forum == null) return BackendStub.error(404, "版块不存在");
            if (CaseApi.blank(title) || CaseApi.blank(message)) return BackendStub.error(400, "标题和内容不能为空");
            String typeid = req.param("typeid");
            if (forum.optJSONArray("types") != null && forum.optJSONArray("types").length() > 0 && !hasType(forum, typeid)) {
                return BackendStub.error(400, "请选择主题分类");
            }
            List<JSONObject> images = PageApi.images(stub, uid, req.param("images"));
            if (images == null) return BackendStub.error(400, "图片不存在");
            JSONObject user = stub.find("users", "uid", uid);
            String username = PageApi.empty(req.param("username")) && user != null ? user.optString("showname") : req.param("username");
            long now = System.currentTimeMillis() / 1000;
            JSONObject thread = stub.add("forum_threads", BackendStub.obj("fid", forum.optString("fid"), "typeid", typeid,
                    "title", title.trim(), "authorId", uid, "username", username, "date", now, "views", 0, "digest", false));
            BackendStub.put(thread, "tid", thread.getString("id"));
            JSONObject post = stub.add("forum_posts", BackendStub.obj("tid", thread.getString("tid"), "fid", forum.optString("fid"),
                    "floor", 1, "authorId", uid, "username", username, "avatar", user == null ? "" : user.optString("head_pic", ""),
                    "from", user == null ? "" : user.optString("hospital", ""), "title", title.trim(), "content", message.trim(),
                    "images", images, "support", "0", "date", now));
            BackendStub.put(post, "pid", post.getString("id"));
            return 0;
        });
        // a board and a page of its threads: uid, fid, filter (tid, lastpost, digest, heats or type with typeid), page, limit
        stub.route("/zlzs/v6/med/threadlist", req -> {
            JSONObject forum = stub.find("forums", "fid", req.param("fid"));
            if (forum == null) return BackendStub.error(404, "版块不存在");
            String fid = forum.optString("fid");
            List<JSONObject> threads = threads(stub, CaseApi.filter(stub.records("forum_threads"), "fid", fid), req.param("filter"));
            if ("type".equals(req.param("filter"))) threads = CaseApi.filter(threads, "typeid", String.valueOf(req.param("typeid")));
            List<JSONObject> posts = CaseApi.filter(stub.records("forum_posts"), "fid", fid);
            long today = startOfToday();
            int replies = 0, todayReplies = 0, todayTopics = 0;
            for (JSONObject p : posts) {
                if (p.optInt("floor") > 1) {
                    replies++;
                    if (p.optLong("date") >= today) todayReplies++;
                } else if (p.optLong("date") >= today) {
                    todayTopics++;
                }
            }
            JSONObject out = new JSONObject(forum.toString());
            BackendStub.put(out, "topics", CaseApi.filter(stub.records("forum_threads"), "fid", fid).size());
            BackendStub.put(out, "todaytopics", todayTopics);
            BackendStub.put(out, "replies", replies);
            BackendStub.put(out, "todayreplies", todayReplies);
            BackendStub.put(out, "digest", !threads(stub, CaseApi.filter(stub.records("forum_threads"), "fid", fid), "digest").isEmpty());
            BackendStub.put(out, "collected", CaseApi.isFavorite(stub, req.param("uid"), "forum:" + fid));
            BackendStub.put(out, "list", CaseApi.page(threads, req.intParam("page", 1), req.intParam("limit", 20)));
            return out;
        });
        // the boards
        stub.route("/zlzs/v6/med/forumlist", req -> new ArrayList<>(stub.records("forums")));
        // the newest (filter=tid) or digest (filter=digest) threads of all boards: page, limit
        stub.route("/zlzs/v6/med/newthreads", req -> CaseApi.page(threads(stub, stub.records("forum_threads"), req.param("filter")),
                req.intParam("page", 1), req.intParam("limit", 20)));
        // threads whose title holds word: word, page, limit
        stub.route("/zlzs/v6/med/search", req -> {
            if (CaseApi.blank(req.param("word"))) return BackendStub.error(400, "请输入搜索内容");
            List<JSONObject> hits = BackendStub.search(stub.records("forum_threads"), req.param("word"), "title");
            return CaseApi.page(threads(stub, hits, "tid"), req.intParam("page", 1), req.intParam("limit", 20));
        });
        // favourite a board (fid) or a thread (tid): uid, action=add/remove
        stub.route("/zlzs/v6/med/collect", req -> {
            String uid = req.param("uid");
            if (PageApi.empty(uid)) return BackendStub.error(401, "请先登录");
            boolean thread = !PageApi.empty(req.param("tid"));
            JSONObject rec = thread ? stub.find("forum_threads", "tid", req.param("tid")) : stub.find("forums", "fid", req.param("fid"));
            if (rec == null) return BackendStub.error(404, thread ? "帖子不存在" : "版块不存在");
            String target = thread ? "thread:" + rec.optString("tid") : "forum:" + rec.optString("fid");
            CaseApi.favorite(stub, uid, target, "add".equals(req.param("action")));
            return BackendStub.obj("target", target);
        });
        // banners: limit
        stub.route("/zlzs/v6/med/advertise", req -> CaseApi.page(new ArrayList<>(stub.records("banners")), 1, req.intParam("limit", 0)));
        // a page of a thread's floors: uid, tid, page, limit (page 1 holds floor 1 and limit replies)
        stub.route("/zlzs/v6/med/threads", req -> {
            JSONObject thread = stub.find("forum_threads", "tid", req.param("tid"));
            if (thread == null) return BackendStub.error(404, "帖子不存在");
            List<JSONObject> posts = stub.where("forum_posts", "tid", thread.optString("tid"));
            posts.sort(Comparator.comparingInt(p -> p.optInt("floor")));
            int page = Math.max(req.intParam("page", 1), 1), limit = req.intParam("limit", 20);
            int from = page == 1 ? 0 : Math.min(1 + (page - 1) * limit, posts.size());
            int to = Math.min(from + limit + (page == 1 ? 1 : 0), posts.size());
            BackendStub.put(thread, "views", thread.optInt("views") + 1);
            return BackendStub.obj("thread", posts.isEmpty() ? thread : posts.get(0), "total", posts.size(),
                    "collected", CaseApi.isFavorite(stub, req.param("uid"), "thread:" + thread.optString("tid")),
                    "list", posts.subList(from, to));
        });
        // like a floor: uid, pid, nums
        stub.route("/zlzs/v6/med/support", req -> PageApi.forumLike(stub, req));
        // a user's notices: uid, page, limit
        stub.route("/zlzs/v6/home/noticelist", req -> {
            if (PageApi.empty(req.param("uid"))) return BackendStub.error(401, "请先登录");
            return CaseApi.page(CaseApi.newestFirst(stub.where("notices", "uid", req.param("uid"))),
                    req.intParam("page", 1), req.intParam("limit", 20));
        });
        // a user's threads (type=build), favourite threads (focus) or replies (comment): fid (whose), page, limit
        stub.route("/zlzs/v6/med/mythreads", req -> {
            String fid = req.param("fid"), type = req.param("type");
            List<JSONObject> out = new ArrayList<>();
            if ("comment".equals(type)) {
                for (JSONObject p : CaseApi.newestFirst(stub.where("forum_posts", "authorId", fid))) {
                    JSONObject thread = stub.find("forum_threads", "tid", p.optString("tid"));
                    if (p.optInt("floor") > 1 && thread != null) {
                        out.add(BackendStub.obj("pid", p.optString("pid"), "tid", p.optString("tid"), "title", thread.optString("title"),
                                "content", p.optString("content"), "date", p.optLong("date")));
                    }
                }
            } else {
                List<JSONObject> threads = new ArrayList<>();
                for (JSONObject t : new ArrayList<>(stub.records("forum_threads"))) {
                    boolean mine = "focus".equals(type) ? CaseApi.isFavorite(stub, fid, "thread:" + t.optString("tid"))
                            : t.optString("authorId").equals(fid);
                    if (mine) threads.add(t);
                }
                for (JSONObject t : threads(stub, threads, "tid")) {
                    JSONObject first = stub.find("forum_posts", "tid", t.optString("tid"));
                    out.add(BackendStub.obj("tid", t.optString("tid"), "title", t.optString("title"), "date", t.optLong("date"),
                            "content", first == null ? "" : first.optString("content"), "replies", t.optInt("replies")));
                }
            }
            return BackendStub.obj("list", CaseApi.page(out, req.intParam("page", 1), req.intParam("limit", 20)));
        });
        installTopics(stub);
    }

    /** Topics: a topic with its first comments, later pages of comments, liking and posting a comment. */
    private static void installTopics(BackendStub stub) {
        // tid, uid, limit
        stub.route("/zlzs/v5/topic/show", req -> {
            JSONObject topic = stub.find("topics", "tid", req.param("tid"));
            if (topic == null) return BackendStub.error(404, "话题不存在");
            List<JSONObject> comments = comments(stub, topic.optString("tid"));
            JSONObject info = new JSONObject(topic.toString());
            BackendStub.put(info, "cnt_comment", String.valueOf(comments.size()));
            BackendStub.put(info, "is_collect", CaseApi.isFavorite(stub, req.param("uid"), "topic:" + topic.optString("tid")) ? "1" : "0");
            if (info.optJSONArray("images") == null) BackendStub.put(info, "images", new ArrayList<>());
            return BackendStub.obj("info", info, "news", CaseApi.page(comments, 1, req.intParam("limit", 20)));
        });
        // type, tid, page, limit
        stub.route("/zlzs/v5/topic/coms", req -> CaseApi.page(comments(stub, req.param("tid")),
                req.intParam("page", 1), req.intParam("limit", 20)));
        // op=support, uid, ids (comment ids)
        stub.route("/zlzs/v5/topic/opertion", req -> {
            String uid = req.param("uid");
            if (PageApi.empty(uid) || "0".equals(uid)) return BackendStub.error(401, "请先登录");
            if (!"support".equals(req.param("op"))) return BackendStub.error(400, "不支持的操作");
            JSONObject comment = stub.find("topic_comments", "id", req.param("ids"));
            if (comment == null) return BackendStub.error(404, "评论不存在");
            String target = "topic_comment:" + comment.optString("id");
            if (stub.where("likes", "target", target).stream().anyMatch(l -> uid.equals(l.optString("uid")))) {
                return BackendStub.error(400, "您已经顶过了");
            }
            stub.add("likes", BackendStub.obj("uid", uid, "target", target));
            BackendStub.put(comment, "support", comment.optInt("support") + 1);
            return BackendStub.obj("ids", comment.optString("id"), "support", comment.optInt("support"));
        });
        // uid, tid, text, [toid]
        stub.route("/zlzs/v5/topic/reply", req -> {
            String uid = req.param("uid"), text = req.param("text");
            if (PageApi.empty(uid)) return BackendStub.error(401, "请先登录");
            if (CaseApi.blank(text)) return BackendStub.error(400, "评论内容不能为空");
            JSONObject topic = stub.find("topics", "tid", req.param("tid"));
            if (topic == null) return BackendStub.error(404, "话题不存在");
            JSONObject user = stub.find("users", "uid", uid);
            JSONObject comment = BackendStub.obj("tid", topic.optString("tid"), "uid", uid,
                    "showname", user == null ? uid : user.optString("showname", uid), "deptname", user == null ? "" : user.optString("dept", ""),
                    "avater", user == null ? "" : user.optString("head_pic", ""), "from", user == null ? "" : user.optString("hospital", ""),
                    "content", text.trim(), "addtime", System.currentTimeMillis() / 1000, "support", 0, "jingp", 0);
            JSONObject to = PageApi.empty(req.param("toid")) ? null : stub.find("topic_comments", "id", req.param("toid"));
            if (to != null) {
                BackendStub.put(comment, "replyto", BackendStub.obj("showname", to.optString("showname"),
                        "deptname", to.optString("deptname"), "content", to.optString("content")));
            }
            return stub.add("topic_comments", comment);
        });
    }

    private static List<JSONObject> comments(BackendStub stub, String tid) {
        List<JSONObject> comments = stub.where("topic_comments", "tid", tid);
        comments.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("addtime")).thenComparingLong(c -> c.optLong("id")).reversed());
        return comments;
    }

    /**
     * Threads with their reply count and last post time, ordered by filter: newest first (tid, type), by last
     * post (lastpost), digest threads only (digest) or most replies first (heats).
     */
    private static List<JSONObject> threads(BackendStub stub, List<JSONObject> threads, String filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : CaseApi.newestFirst(threads)) {
            if ("digest".equals(filter) && !t.optBoolean("digest")) continue;
            JSONObject item = new JSONObject(t.toString());
            long last = t.optLong("date");
            int replies = 0;
            for (JSONObject p : stub.where("forum_posts", "tid", t.optString("tid"))) {
                if (p.optInt("floor") > 1) replies++;
                last = Math.max(last, p.optLong("date"));
            }
            BackendStub.put(item, "replies", replies);
            BackendStub.put(item, "lastpost", last);
            out.add(item);
        }
        if ("lastpost".equals(filter)) out.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("lastpost")).reversed());
        if ("heats".equals(filter)) out.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("replies")).reversed());
        return out;
    }

    private static boolean hasType(JSONObject forum, String typeid) {
        for (int i = 0; i < forum.optJSONArray("types").length(); i++) {
            if (forum.optJSONArray("types").optJSONObject(i).optString("typeid").equals(typeid)) return true;
        }
        return false;
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }
}
