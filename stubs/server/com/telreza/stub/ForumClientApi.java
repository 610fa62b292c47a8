package com.telreza.stub;

/*
 * The older forum client's servers (ui/**, logic/**): its mob3 API, …/med/mob3/?action=… on the
 * forum hosts, routed on action and paged with pg (page), st (first row) and pp (rows a page), and
 * the news portal's article list. Answers are bare JSON, as the client reads them; the client
 * sends its text fields URL-encoded in GBK. On BackendStub's records (see ForumApi, PageApi, CaseApi):
 *   forum_groups    {gid, name}                                   (in the order held; the forum home sends each
 *                                                                  name behind one leading mark, which the hub drops)
 *   forums          {fid, gid, fup, name, types: [{typeid, name}]} (fup: the forum a sub-forum lies in)
 *   forum_threads   {tid, fid, typeid, title, authorId, username, date, views, digest, top, readperm,
 *                    poll: {multiple, maxchoices, expiration, options: [text, ...]}}  (date in seconds)
 *   forum_posts     {pid, tid, floor, authorId, username, content, date, attachments: [aid, ...], replyto}
 *                   (floor 1 is the thread's own text; those above it count as replies)
 *   images          {id, uid, url}                                (uploaded pictures; id is the attachment's aid)
 *   favorites       {uid, target}                                 (followed boards "forum:fid" and threads "thread:tid")
 *   forum_votes     {tid, uid, options: [polloptionid, ...]}      (one per member and poll)
 *   forum_flowers   {pid, uid, flowers}
 *   forum_sessions  {token, uid}                                  (the client's sign-ins, see ForumClientWebApi)
 *   users           {uid, username, ...}
 *   portal_news     {id, category_id, title, author, short_content, click, post_time}
 * Lists of threads and news are newest first.
 */

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ForumClientApi {

    /** The mark before each group's name in the forum home's list; the client drops its first character. */
    private static final String GROUP_MARK = "·";
    /** Rows a page of the news portal. */
    private static final int NEWS_PAGE = 10;
    /** Threads or pictures in a feed of the latest. */
    private static final int FEED_SIZE = 20;

    private ForumClientApi() {
    }

    public static void install(BackendStub stub) {
        installAccounts(stub);
        // list: the forum home (groups with their forums), the forums of one group (gid), or a
        // page of one forum's threads with the forum's info (fid)
        mob3(stub, "list", req -> {
            String fid = req.param("fid"), gid = req.param("gid");
            if (fid != null && !fid.isEmpty()) return threads(stub, req, fid);
            if (gid != null && !gid.isEmpty()) return BackendStub.Reply.json(forums(stub, req, gid));
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject group : copy(stub.records("forum_groups"))) {
                groups.add(BackendStub.obj("gid", group.optString("gid"), "name", GROUP_MARK + group.optString("name"),
                        "child", forums(stub, req, group.optString("gid"))));
            }
            return BackendStub.Reply.json(groups);
        });
        // the news portal: a page (from 1) of one category's articles, keyed by position
        stub.action("m.newsportal.example/open/index.php", "list", req -> {
            if (!"news".equals(req.param("controller"))) return BackendStub.Reply.json(BackendStub.obj("msg", "undefined_action"));
            List<JSONObject> news = stub.where("portal_news", "category_id", req.param("category_id"));
            // without type=1 only the category's recommended articles
            if (!"1".equals(req.param("type"))) news.removeIf(n -> !n.optBoolean("recommend"));
            news.sort(Comparator.comparingLong((JSONObject n) -> n.optLong("post_time")).reversed());
            int page = Math.max(1, req.intParam("page", 1));
            JSONObject byKey = new JSONObject();
            for (int i = (page - 1) * NEWS_PAGE; i < Math.min(news.size(), page * NEWS_PAGE); i++) {
                JSONObject n = news.get(i);
                BackendStub.put(byKey, String.valueOf(i), BackendStub.obj("new_id", n.optString("id"),
                        "title", n.optString("title"), "author", n.optString("author"),
                        "short_content", n.optString("short_content"), "click", n.optString("click", "0"),
                        "post_time", n.optString("post_time")));
            }
            return BackendStub.Reply.json(BackendStub.obj("total_news_number", String.valueOf(news.size()), "news", byKey));
        });
        installBoards(stub);
    }

    /** The client's boards, lists, thread view, posting, attention, search and statistics. */
    private static void installBoards(BackendStub stub) {
        // a page of one forum's threads: fid, filter (top, digest, type with typeid or desc)
        mob3(stub, "tlist", req -> threads(stub, req, req.param("fid")));
        // the latest threads of the whole forum by act, or the newest pictures (act=pic)
        mob3(stub, "feed", req -> {
            String act = req.param("act");
            List<JSONObject> out = new ArrayList<>();
            if ("pic".equals(act)) {
                for (JSONObject p : newestFirst(copy(stub.records("forum_posts")))) {
                    JSONObject t = stub.find("forum_threads", "tid", p.optString("tid"));
                    JSONArray aids = p.optJSONArray("attachments");
                    for (int i = 0; t != null && aids != null && i < aids.length() && out.size() < FEED_SIZE; i++) {
                        out.add(BackendStub.obj("aid", aids.optString(i), "url", aids.optString(i), "pid", p.optString("pid"),
                                "tid", tid(t), "subject", t.optString("title"), "af_desc", ""));
                    }
                }
                return BackendStub.Reply.json(out);
            }
            List<JSONObject> threads = newestFirst(copy(stub.records("forum_threads")));
            if ("newreply".equals(act)) {
                threads.removeIf(t -> replies(stub, tid(t)) == 0);
                threads.sort(Comparator.comparingLong((JSONObject t) -> lastPost(stub, t)).reversed());
            } else if ("hottopic".equals(act)) {
                threads.sort(Comparator.comparingInt((JSONObject t) -> replies(stub, tid(t))).reversed());
            } else if ("mostview".equals(act)) {
                threads.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("views")).reversed());
            } else if ("top".equals(act) || "recommend".equals(act)) {
                threads.removeIf(t -> !flag(t, "top".equals(act) ? "top" : "digest"));
            } else if (!"newtopic".equals(act)) {
                return BackendStub.Reply.json(BackendStub.obj("msg", "undefined_action"));
            }
            SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            for (JSONObject t : threads.subList(0, Math.min(FEED_SIZE, threads.size()))) {
                JSONObject row = threadRow(stub, t);
                BackendStub.put(row, "dateline", minutes.format(new Date(t.optLong("date") * 1000)));
                JSONObject forum = stub.find("forums", "fid", t.optString("fid"));
                BackendStub.put(row, "name", forum == null ? "" : forum.optString("name"));
                out.add(row);
            }
            return BackendStub.Reply.json(out);
        });
        // a page of a thread's posts (tid, pp, pg), with the first post's poll and the member's follow
        mob3(stub, "view", req -> {
            JSONObject t = stub.find("forum_threads", "tid", req.param("tid"));
            if (t == null) return BackendStub.Reply.json(BackendStub.obj("msg", "thread_nonexistence"));
            String tid = tid(t), member = member(stub, req);
            BackendStub.put(t, "views", t.optInt("views") + 1);
            JSONObject info = BackendStub.obj("views", String.valueOf(t.optInt("views")));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : page(posts(stub, tid), req, info)) {
                boolean first = p.optInt("floor", 2) == 1;
                JSONArray aids = p.optJSONArray("attachments");
                List<JSONObject> attachments = new ArrayList<>();
                for (int i = 0; aids != null && i < aids.length(); i++) {
                    attachments.add(BackendStub.obj("aid", aids.optString(i), "readperm", "0", "isimage", "1", "description", ""));
                }
                JSONObject row = BackendStub.obj("pid", p.optString("pid", p.optString("id")), "author", p.optString("username"),
                        "authorid", p.optString("authorId"), "dateline", p.optString("date"), "subject", first ? t.optString("title") : "",
                        "message", p.optString("content"), "first", first ? "1" : "0",
                        "online", stub.find("forum_sessions", "uid", p.optString("authorId")) != null ? "1" : "0",
                        "attention", first && member != null && CaseApi.isFavorite(stub, member, "thread:" + tid) ? "1" : "0",
                        "is_attachment", attachments.isEmpty() ? "0" : "1", "attachment", attachments);
                if (first && t.optJSONObject("poll") != null) {
                    BackendStub.put(row, "special", "1");
                    BackendStub.put(row, "aboutvote", poll(stub, t, member));
                }
                list.add(row);
            }
            return BackendStub.Reply.json(BackendStub.obj("info", info, "list", list));
        });
        // a vote in a thread's poll (tid, pollanswers[]), counted once a member: label 1 counted,
        // 11 not allowed, 13 nothing chosen, 14 no poll, 15 expired, 16 too many choices
        mob3(stub, "misc", req -> {
            if (!"votepoll".equals(req.param("act"))) return BackendStub.Reply.json(BackendStub.obj("msg", "undefined_action"));
            return BackendStub.Reply.json(BackendStub.obj("label", vote(stub, req)));
        });
        // the member's followed boards and threads: list (type), act=add|remove|markall
        mob3(stub, "my", req -> {
            String member = member(stub, req), act = req.param("act");
            boolean forum = "forum".equals(req.param("type"));
            if (member == null) return BackendStub.Reply.json(BackendStub.obj("msg", "to_login"));
            if (!"attention".equals(req.param("item")) || "markall".equals(act)) {
                return BackendStub.Reply.json(BackendStub.obj("msg", "all_marked"));
            }
            String id = forum ? req.param("fid") : "remove".equals(act) ? req.param("ttid") : req.param("tid");
            String target = (forum ? "forum:" : "thread:") + id, kind = forum ? "forum" : "thread";
            if ("add".equals(act)) {
                if (stub.find(forum ? "forums" : "forum_threads", forum ? "fid" : "tid", id) == null) {
                    return BackendStub.Reply.json(BackendStub.obj("msg", kind + "_nonexistence"));
                }
                if (CaseApi.isFavorite(stub, member, target)) return BackendStub.Reply.json(BackendStub.obj("msg", kind + "_exists"));
                CaseApi.favorite(stub, member, target, true);
                return BackendStub.Reply.json(BackendStub.obj("msg", kind + "_added"));
            }
            if ("remove".equals(act)) {
                CaseApi.favorite(stub, member, target, false);
                return BackendStub.Reply.json(BackendStub.obj("msg", kind + "_removed"));
            }
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> followed = stub.where("favorites", "uid", member);
            for (int i = followed.size() - 1; i >= 0; i--) {
                String t = followed.get(i).optString("target");
                if (!t.startsWith(kind + ":")) continue;
                JSONObject row = forum ? forumRow(stub, t.substring(6)) : followedThread(stub, t.substring(7));
                if (row != null) rows.add(row);
            }
            JSONObject info = new JSONObject();
            return BackendStub.Reply.json(BackendStub.obj("info", info, "list", page(rows, req, info)));
        });
        // a new thread (act=new), a reply to it (topic) or to a post (post), or an uploaded picture (upload)
        mob3(stub, "post", req -> BackendStub.Reply.json(post(stub, req)));
        // threads whose title holds srchtxt, newest first
        mob3(stub, "search", req -> {
            String word = ForumClientWebApi.gbk(req, "srchtxt");
            if (word == null || word.trim().isEmpty()) return BackendStub.Reply.json(BackendStub.obj("msg", "search_invalid"));
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject t : newestFirst(copy(stub.records("forum_threads")))) {
                if (t.optString("title").toLowerCase(Locale.ROOT).contains(word.trim().toLowerCase(Locale.ROOT))) hits.add(t);
            }
            JSONObject info = new JSONObject();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : page(hits, req, info)) list.add(threadRow(stub, t));
            return BackendStub.Reply.json(BackendStub.obj("info", info, "searchid", "0", "list", list));
        });
        // the forum's counts (u online, m members, t threads, p posts), or a page of the members online (item=1)
        mob3(stub, "stats", req -> {
            List<String> online = new ArrayList<>();
            for (JSONObject s : copy(stub.records("forum_sessions"))) {
                if (!online.contains(s.optString("uid"))) online.add(s.optString("uid"));
            }
            if (!"1".equals(req.param("item"))) {
                return BackendStub.Reply.json(BackendStub.obj("u", String.valueOf(online.size()),
                        "m", String.valueOf(stub.records("users").size()), "t", String.valueOf(stub.records("forum_threads").size()),
                        "p", String.valueOf(stub.records("forum_posts").size())));
            }
            List<JSONObject> users = new ArrayList<>();
            for (String uid : online) {
                JSONObject user = stub.find("users", "uid", uid);
                users.add(BackendStub.obj("id", uid, "n", user == null ? "" : user.optString("username")));
            }
            JSONObject info = new JSONObject();
            return BackendStub.Reply.json(BackendStub.obj("info", info, "all", page(users, req, info)));
        });
        // an attachment's picture, by aid
        BackendStub.Handler picture = req -> {
            JSONObject image = stub.find("images", "id", req.param("aid"));
            byte[] data = image == null ? null : stub.file(image.optString("url"));
            return data == null ? new BackendStub.Reply(404, "text/plain", null) : new BackendStub.Reply(200, "image/jpeg", data);
        };
        mob3(stub, "attach", picture);
        stub.route("/med/attachment.php", picture);
        // flowers for a post from uid: 3 sent, -2 no such member, -3 bad count, -5 own post, -6 sent before, -7 no such post
        stub.action("m.forum-host.example/open/index.php", "flower", req -> {
            JSONObject post = stub.find("forum_posts", "pid", req.param("pid"));
            String uid = req.param("uid");
            int flowers = req.intParam("flowers", 0);
            int code = PageApi.empty(uid) || stub.find("users", "uid", uid) == null ? -2 : post == null ? -7
                    : flowers < 1 ? -3 : uid.equals(post.optString("authorId")) ? -5 : 3;
            synchronized (ForumClientApi.class) {
                for (JSONObject f : stub.where("forum_flowers", "pid", req.param("pid"))) {
                    if (code == 3 && f.optString("uid").equals(uid)) code = -6;
                }
                if (code == 3) stub.add("forum_flowers", BackendStub.obj("pid", req.param("pid"), "uid", uid, "flowers", flowers));
            }
            return BackendStub.Reply.text(String.valueOf(code));
        });
    }

    /** A thread's poll as the thread view reads it, with the member's right to vote (is_vote 1). */
    private static JSONObject poll(BackendStub stub, JSONObject t, String member) {
        JSONObject poll = t.optJSONObject("poll");
        JSONArray options = poll.optJSONArray("options");
        List<JSONObject> votes = stub.where("forum_votes", "tid", tid(t));
        int[] counts = new int[options == null ? 0 : options.length()];
        boolean voted = false;
        for (JSONObject v : votes) {
            voted |= v.optString("uid").equals(member);
            for (int i = 0; v.optJSONArray("options") != null && i < v.optJSONArray("options").length(); i++) {
                int at = v.optJSONArray("options").optInt(i) - 1;
                if (at >= 0 && at < counts.length) counts[at]++;
            }
        }
        int total = 0, max = 0;
        for (int c : counts) {
            total += c;
            max = Math.max(max, c);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            double percent = total == 0 ? 0 : Math.round(counts[i] * 10000.0 / total) / 100.0;
            rows.add(BackendStub.obj("polloptionid", String.valueOf(i + 1), "polloption", options.optString(i),
                    "votes", String.valueOf(counts[i]), "percent", String.valueOf(percent), "width", String.valueOf((int) percent),
                    "color", "E92725"));
        }
        boolean open = !poll.has("expiration") || poll.optLong("expiration") > System.currentTimeMillis() / 1000;
        JSONObject out = BackendStub.obj("multiple", flag(poll, "multiple") ? "1" : "0", "visible", "1", "overt", "0",
                "maxchoices", String.valueOf(poll.optInt("maxchoices", 1)), "total", String.valueOf(total), "max", String.valueOf(max),
                "voters", String.valueOf(votes.size()), "polloptions", rows,
                "is_vote", member != null && !voted && open ? "1" : "0", "vote_type", "0");
        if (poll.has("expiration")) BackendStub.put(out, "expiration", poll.optString("expiration"));
        return out;
    }

    private static synchronized String vote(BackendStub stub, BackendStub.Request req) {
        String tid = ForumClientWebApi.gbk(req, "tid");
        JSONObject t = tid == null ? null : stub.find("forum_threads", "tid", tid);
        JSONObject poll = t == null ? null : t.optJSONObject("poll");
        String member = member(stub, req);
        if (poll == null) return "14";
        if (member == null) return "11";
        for (JSONObject v : stub.where("forum_votes", "tid", tid)) {
            if (v.optString("uid").equals(member)) return "11";
        }
        if (poll.has("expiration") && poll.optLong("expiration") <= System.currentTimeMillis() / 1000) return "15";
        List<Integer> chosen = new ArrayList<>();
        int options = poll.optJSONArray("options") == null ? 0 : poll.optJSONArray("options").length();
        for (String a : gbkAll(req, "pollanswers[]")) {
            try {
                int id = Integer.parseInt(a.trim());
                if (id >= 1 && id <= options && !chosen.contains(id)) chosen.add(id);
            } catch (NumberFormatException notAnOption) {
                // left out
            }
        }
        if (chosen.isEmpty()) return "13";
        if (chosen.size() > (flag(poll, "multiple") ? poll.optInt("maxchoices", options) : 1)) return "16";
        stub.add("forum_votes", BackendStub.obj("tid", tid, "uid", member, "options", chosen));
        return "1";
    }

    /** Posts a thread, a reply or a picture for the signed-in member; answers the client's msg (or the upload's aid). */
    private static synchronized JSONObject post(BackendStub stub, BackendStub.Request req) {
        String act = req.param("act"), member = member(stub, req);
        JSONObject user = member == null ? null : stub.find("users", "uid", member);
        boolean reply = "topic".equals(act) || "post".equals(act);
        if (!reply && !"new".equals(act) && !"upload".equals(act)) return BackendStub.obj("msg", "undefined_action");
        if (user == null) return BackendStub.obj("msg", reply ? "replyperm_login_nopermission" : "postperm_login_nopermission");
        if ("upload".equals(act)) {
            byte[] data = req.files.get("Filedata");
            if (data == null || data.length == 0) return BackendStub.obj("msg", "post_attachment_isnull");
            JSONObject image = stub.add("images", BackendStub.obj("uid", member, "url", stub.keepFile(req.fileNames.get("Filedata"), data)));
            return BackendStub.obj("aid", new JSONArray().put(image.optString("id")));
        }
        String subject = ForumClientWebApi.gbk(req, "subject"), message = ForumClientWebApi.gbk(req, "message");
        long now = System.currentTimeMillis() / 1000;
        JSONObject thread;
        if (reply) {
            thread = stub.find("forum_threads", "tid", ForumClientWebApi.gbk(req, "tid"));
            if (thread == null) return BackendStub.obj("msg", "thread_nonexistence");
            if (CaseApi.blank(message)) return BackendStub.obj("msg", "post_sm_isnull");
        } else {
            JSONObject forum = stub.find("forums", "fid", ForumClientWebApi.gbk(req, "fid"));
            if (forum == null) return BackendStub.obj("msg", "forum_nonexistence");
            if (CaseApi.blank(subject) || CaseApi.blank(message)) return BackendStub.obj("msg", "post_sm_isnull");
            String typeid = ForumClientWebApi.gbk(req, "typeid");
            JSONArray types = forum.optJSONArray("types");
            boolean typed = false;
            for (int i = 0; types != null && i < types.length(); i++) typed |= types.optJSONObject(i).optString("typeid").equals(typeid);
            if (types != null && types.length() > 0 && !typed) return BackendStub.obj("msg", "post_type_isnull");
            thread = stub.add("forum_threads", BackendStub.obj("fid", forum.optString("fid"), "typeid", typed ? typeid : "",
                    "title", subject.trim(), "authorId", member, "username", user.optString("username"), "date", now, "views", 0));
            BackendStub.put(thread, "tid", thread.optString("id"));
            if ("1".equals(ForumClientWebApi.gbk(req, "attention_add"))) CaseApi.favorite(stub, member, "thread:" + tid(thread), true);
        }
        List<String> aids = new ArrayList<>();
        for (String field : req.params.keySet()) {
            String aid = field.startsWith("attachnew[") ? field.substring(10, field.indexOf(']')) : null;
            JSONObject image = aid == null ? null : stub.find("images", "id", aid);
            if (image != null && member.equals(image.optString("uid"))) aids.add(aid);
        }
        List<JSONObject> floors = posts(stub, tid(thread));
        JSONObject post = stub.add("forum_posts", BackendStub.obj("tid", tid(thread), "fid", thread.optString("fid"),
                "floor", floors.isEmpty() ? 1 : floors.get(floors.size() - 1).optInt("floor", 1) + 1, "authorId", member,
                "username", user.optString("username"), "title", reply ? "" : subject.trim(), "content", message.trim(),
                "attachments", aids, "date", now, "replyto", "post".equals(act) ? ForumClientWebApi.gbk(req, "pid") : ""));
        BackendStub.put(post, "pid", post.optString("id"));
        return BackendStub.obj("msg", "new".equals(act) ? "post_newthread_succeed" : act + "_reply_succeed");
    }

    /** A followed board as the attention list reads it. */
    private static JSONObject forumRow(BackendStub stub, String fid) {
        JSONObject forum = stub.find("forums", "fid", fid);
        if (forum == null) return null;
        List<JSONObject> threads = stub.where("forum_threads", "fid", fid);
        int posts = stub.where("forum_posts", "fid", fid).size();
        long last = 0;
        for (JSONObject t : threads) last = Math.max(last, lastPost(stub, t));
        return BackendStub.obj("fid", fid, "f_fid", forum.optString("fup", forum.optString("gid")), "name", forum.optString("name"),
                "forumname", forum.optString("name"), "threads", String.valueOf(threads.size()), "posts", String.valueOf(posts),
                "lastpost", String.valueOf(last), "todayposts", "0");
    }

    /** A followed thread as the attention list reads it. */
    private static JSONObject followedThread(BackendStub stub, String tid) {
        JSONObject t = stub.find("forum_threads", "tid", tid);
        if (t == null) return null;
        JSONObject row = threadRow(stub, t), forum = stub.find("forums", "fid", t.optString("fid"));
        List<JSONObject> posts = posts(stub, tid);
        JSONObject last = posts.isEmpty() ? t : posts.get(posts.size() - 1);
        BackendStub.put(row, "t_tid", tid);
        BackendStub.put(row, "uid", t.optString("authorId"));
        BackendStub.put(row, "forumname", forum == null ? "" : forum.optString("name"));
        BackendStub.put(row, "lastpost", String.valueOf(lastPost(stub, t)));
        return BackendStub.put(row, "lastposter", last.optString("username"));
    }

    /** When a thread was last posted to, in seconds. */
    private static long lastPost(BackendStub stub, JSONObject t) {
        long last = t.optLong("date");
        for (JSONObject p : stub.where("forum_posts", "tid", tid(t))) last = Math.max(last, p.optLong("date"));
        return last;
    }

    /** Routes a mob3 action on every forum host, with and without index.php. */
    public static void mob3(BackendStub stub, String action, BackendStub.Handler h) {
        stub.action("/med/mob3", action, h);
        stub.action("/med/mob3/index.php", action, h);
    }

    /** One mob3 page of rows: st (first row when above 0, else (pg - 1) * pp) and pp (rows, default 10); info {total, start, ppp}. */
    public static List<JSONObject> page(List<JSONObject> all, BackendStub.Request req, JSONObject info) {
        int pp = req.intParam("pp", 10);
        if (pp <= 0) pp = 10;
        int st = req.intParam("st", 0) > 0 ? req.intParam("st", 0) : (Math.max(1, req.intParam("pg", 1)) - 1) * pp;
        st = Math.max(0, Math.min(st, all.size()));
        BackendStub.put(info, "total", all.size());
        BackendStub.put(info, "start", st);
        BackendStub.put(info, "ppp", pp);
        return new ArrayList<>(all.subList(st, Math.min(all.size(), st + pp)));
    }

    private static List<JSONObject> forums(BackendStub stub, BackendStub.Request req, String gid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject forum : stub.where("forums", "gid", gid)) {
            String member = member(stub, req);
            out.add(BackendStub.obj("fid", forum.optString("fid"), "gid", gid, "name", forum.optString("name"),
                    "is_faved", member != null && CaseApi.isFavorite(stub, member, "forum:" + forum.optString("fid")) ? 1 : 0));
        }
        return out;
    }

    /** A page of one forum's threads (filter top, digest, or type with typeid or desc), its info and its sub-forums. */
    private static Object threads(BackendStub stub, BackendStub.Request req, String fid) {
        JSONObject forum = stub.find("forums", "fid", fid);
        if (forum == null) return BackendStub.Reply.json(BackendStub.obj("msg", "forum_nonexistence"));
        String filter = req.param("filter"), typeid = req.param("typeid") != null ? req.param("typeid") : req.param("desc");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : newestFirst(stub.where("forum_threads", "fid", fid))) {
            if ("top".equals(filter) && !flag(t, "top") || "digest".equals(filter) && !flag(t, "digest")
                    || "type".equals(filter) && !t.optString("typeid").equals(typeid)) continue;
            all.add(t);
        }
        List<JSONObject> types = new ArrayList<>();
        for (int i = 0; forum.optJSONArray("types") != null && i < forum.optJSONArray("types").length(); i++) {
            JSONObject type = forum.optJSONArray("types").optJSONObject(i);
            types.add(BackendStub.obj("id", type.optString("typeid"), "typename", type.optString("name")));
        }
        JSONObject info = BackendStub.obj("fid", fid, "name", forum.optString("name"), "post", "1", "reply", "1",
                "attach", "1", "types", types);
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject t : page(all, req, info)) posts.add(threadRow(stub, t));
        List<JSONObject> sub = new ArrayList<>();
        for (JSONObject f : stub.where("forums", "fup", fid)) sub.add(BackendStub.obj("fid", f.optString("fid"), "name", f.optString("name")));
        return BackendStub.Reply.json(BackendStub.obj("info", info, "post", posts, "sub", sub));
    }

    /** A thread as the client's lists read it. */
    static JSONObject threadRow(BackendStub stub, JSONObject t) {
        String tid = tid(t);
        JSONObject first = firstPost(stub, tid);
        return BackendStub.obj("tid", tid, "fid", t.optString("fid"), "subject", t.optString("title"), "author", t.optString("username"),
                "authorid", t.optString("authorId"), "dateline", t.optString("date"), "typeid", t.optString("typeid"),
                "views", t.optString("views", "0"), "displayorder", flag(t, "top") ? "1" : "0", "readperm", t.optString("readperm", "0"),
                "replies", String.valueOf(replies(stub, tid)), "message", first == null ? "" : first.optString("content"));
    }

    private static int replies(BackendStub stub, String tid) {
        int n = 0;
        for (JSONObject post : stub.where("forum_posts", "tid", tid)) {
            if (post.optInt("floor", 2) > 1) n++;
        }
        return n;
    }

    static String tid(JSONObject t) {
        return t.optString("tid", t.optString("id"));
    }

    /** A flag held as true or as a number above 0. */
    static boolean flag(JSONObject rec, String name) {
        return rec.optBoolean(name) || rec.optInt(name) > 0;
    }

    static List<JSONObject> newestFirst(List<JSONObject> threads) {
        threads.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("date")).reversed());
        return threads;
    }

    /** A thread's posts by floor. */
    static List<JSONObject> posts(BackendStub stub, String tid) {
        List<JSONObject> posts = stub.where("forum_posts", "tid", tid);
        posts.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("floor", 2)));
        return posts;
    }

    static JSONObject firstPost(BackendStub stub, String tid) {
        List<JSONObject> posts = posts(stub, tid);
        return posts.isEmpty() || posts.get(0).optInt("floor", 2) != 1 ? null : posts.get(0);
    }

    /**
     * The member a request acts for: the one whose session its auth cookie names, else (a request to
     * the client's other forum hosts, which that cookie doesn't reach) the newest signed-in one; or null.
     */
    static String member(BackendStub stub, BackendStub.Request req) {
        JSONObject user = ForumClientWebApi.sessionUser(stub, req, "auth");
        if (user != null) return user.optString("uid");
        List<JSONObject> sessions = copy(stub.records("forum_sessions"));
        return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1).optString("uid", null);
    }

    /** Every value of a field in the query and the (not multipart) body, decoded as GBK. */
    static List<String> gbkAll(BackendStub.Request req, String name) {
        List<String> out = new ArrayList<>();
        String type = req.contentType == null ? "" : req.contentType.toLowerCase(Locale.ROOT);
        String body = type.startsWith("multipart/") ? "" : new String(req.body, ISO_8859_1);
        for (String form : new String[] {req.query == null ? "" : req.query, body}) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty() && decode(eq < 0 ? pair : pair.substring(0, eq)).equals(name)) {
                    out.add(decode(eq < 0 ? "" : pair.substring(eq + 1)));
                }
            }
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, Charset.forName("GBK"));
        } catch (IllegalArgumentException malformed) {
            return s;
        }
    }

    private static List<JSONObject> copy(List<JSONObject> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    // ---- accounts: sign-in, profiles, short messages and notices, the update check ----
    // users, forum_sessions: see ForumClientWebApi; and
    //   pms      {fromuid, fromname, touid, toname, subject, message, dateline, new}
    //   notices  {uid, tid, content, date, new}       (a thread's notice to a user, "new" until listed)
    //   versions {app "forumclient", version_code, download_url}  (the APK a file put with putFile)

    private static void installAccounts(BackendStub stub) {
        // username, password (GBK): msg succeed with uid, group and groupid, and the session's auth cookie; else failed
        mob3(stub, "login", req -> {
            JSONObject user = stub.find("users", "username", String.valueOf(ForumClientWebApi.gbk(req, "username")));
            if (user == null || !user.optString("password").equals(ForumClientWebApi.gbk(req, "password"))) {
                return BackendStub.Reply.json(BackendStub.obj("msg", "failed"));
            }
            String uid = user.optString("uid");
            BackendStub.Reply reply = BackendStub.Reply.json(BackendStub.obj("msg", "succeed", "uid", uid,
                    "group", user.optString("group", "注册会员"), "groupid", user.optString("groupid", "12")));
            reply.headers.put("Set-Cookie", "auth=" + ForumClientWebApi.signIn(stub, uid) + "; path=/");
            return reply;
        });
        // item detail, threads or posts (replies) of uid, else of the signed-in user
        mob3(stub, "info", req -> {
            JSONObject me = ForumClientWebApi.sessionUser(stub, req, "auth");
            JSONObject user = req.param("uid") != null ? ForumClientWebApi.byUid(stub, req.param("uid")) : me;
            if (user == null) return BackendStub.Reply.json(BackendStub.obj("msg", "user_nonexistence"));
            String uid = user.optString("uid"), self = me != null && me.optString("uid").equals(uid) ? "1" : "0";
            List<JSONObject> posts = stub.where("forum_posts", "authorId", uid);
            if ("detail".equals(req.param("item"))) {
                return BackendStub.Reply.json(BackendStub.obj("uid", uid, "username", user.optString("username"),
                        "regdate", user.optString("regdate"), "threads", stub.where("forum_threads", "authorId", uid).size(),
                        "posts", posts.size(), "self", self));
            }
            // threads: the user's threads with their first floor; posts: the user's replies (floors above 1)
            List<JSONObject> rows = new ArrayList<>();
            if ("threads".equals(req.param("item"))) {
                for (JSONObject t : stub.where("forum_threads", "authorId", uid)) {
                    JSONObject first = null;
                    for (JSONObject p : stub.where("forum_posts", "tid", t.optString("tid"))) {
                        if (p.optInt("floor", 2) == 1) first = p;
                    }
                    rows.add(userRow(stub, t, first == null ? "" : first.optString("content"), t.optString("date"), t.optString("username"), uid));
                }
            } else {
                for (JSONObject p : posts) {
                    JSONObject t = stub.find("forum_threads", "tid", p.optString("tid"));
                    if (t != null && p.optInt("floor", 2) > 1) rows.add(userRow(stub, t, p.optString("content"), p.optString("date"), p.optString("username"), uid));
                }
            }
            rows.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("dateline")).reversed());
            JSONObject info = new JSONObject();
            return BackendStub.Reply.json(BackendStub.obj("posts", page(rows, req, info), "info", info, "self", self));
        });
        // the signed-in user's short messages: inbox (no item), outbox, view (the talk with uid), send (msgto, message),
        // new_info (unread counts) and threads (notices)
        mob3(stub, "mail", req -> {
            JSONObject me = ForumClientWebApi.sessionUser(stub, req, "auth");
            String item = req.param("item") == null ? "" : req.param("item");
            if (me == null) return BackendStub.Reply.json(BackendStub.obj("msg", "to_login"));
            String uid = me.optString("uid");
            switch (item) {
                case "send": return BackendStub.Reply.json(BackendStub.obj("msg", send(stub, me, req)));
                case "new_info": return BackendStub.Reply.json(BackendStub.obj("pm", unread(stub.where("pms", "touid", uid)),
                        "threads", unread(stub.where("notices", "uid", uid))));
                case "threads": {
                    List<JSONObject> notices = stub.where("notices", "uid", uid);
                    notices.sort(Comparator.comparingLong((JSONObject n) -> n.optLong("date")).reversed());
                    List<JSONObject> out = new ArrayList<>();
                    for (JSONObject n : page(notices, req, new JSONObject())) {
                        String tid = n.optString("tid", ""); // a notice about no thread: pmid 0, as the client parses a number
                        out.add(BackendStub.obj("pmid", tid.isEmpty() ? "0" : tid, "new", n.optString("new", "1"), "message",
                                n.optString("content"), "dateline", n.optString("date"), "is_url", tid.isEmpty() ? "0" : "1"));
                        BackendStub.put(n, "new", "0");
                    }
                    return BackendStub.Reply.json(BackendStub.obj("sysinfo", out));
                }
                case "view": {
                    List<JSONObject> talk = new ArrayList<>();
                    for (JSONObject pm : copy(stub.records("pms"))) {
                        boolean in = pm.optString("touid").equals(uid) && pm.optString("fromuid").equals(req.param("uid"));
                        if (in || pm.optString("fromuid").equals(uid) && pm.optString("touid").equals(req.param("uid"))) talk.add(pmRow(pm));
                        if (in) BackendStub.put(pm, "new", "0");
                    }
                    return BackendStub.Reply.json(talk);
                }
                default: {
                    List<JSONObject> box = stub.where("pms", "outbox".equals(item) ? "fromuid" : "touid", uid);
                    box.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("dateline")).reversed());
                    JSONObject info = BackendStub.obj("newpm", unread(stub.where("pms", "touid", uid)));
                    List<JSONObject> rows = new ArrayList<>();
                    for (JSONObject pm : page(box, req, info)) rows.add(pmRow(pm));
                    BackendStub.put(info, "newprivatepm", info.opt("newpm"));
                    return BackendStub.Reply.json(BackendStub.obj("info", info, "data", rows));
                }
            }
        });
        // ad (the client's version): the newest version held when it is newer (ad, fn, size), else msg
        mob3(stub, "update", req -> {
            JSONObject newest = null;
            for (JSONObject v : stub.where("versions", "app", "forumclient")) {
                if (newest == null || AccountApi.compare(v.optString("version_code"), newest.optString("version_code")) > 0) newest = v;
            }
            if (newest == null || AccountApi.compare(newest.optString("version_code"), String.valueOf(req.param("ad"))) <= 0) {
                return BackendStub.Reply.json(BackendStub.obj("msg", "no_update"));
            }
            byte[] apk = stub.file(newest.optString("download_url"));
            return BackendStub.Reply.json(BackendStub.obj("ad", newest.optString("version_code"),
                    "fn", newest.optString("download_url"), "size", String.valueOf(apk == null ? 0 : apk.length)));
        });
        // the signed-in user's unread messages and notices
        mob3(stub, "connect", req -> {
            JSONObject me = ForumClientWebApi.sessionUser(stub, req, "auth");
            String uid = me == null ? "" : me.optString("uid");
            int pms = unread(stub.where("pms", "touid", uid));
            return BackendStub.Reply.json(BackendStub.obj("newpm", pms, "newprivatepm", pms, "notice", unread(stub.where("notices", "uid", uid))));
        });
    }

    /** A short message from me to msgto (GBK): succeed, or why not. */
    private static String send(BackendStub stub, JSONObject me, BackendStub.Request req) {
        String message = ForumClientWebApi.gbk(req, "message"), to = ForumClientWebApi.gbk(req, "msgto");
        if ("46".equals(me.optString("groupid"))) return "forbidden";
        if (message == null || message.trim().isEmpty()) return "no_blank";
        JSONObject target = to == null ? null : stub.find("users", "username", to);
        if (target == null) return "pm_send_nonexistence";
        if (target.optString("uid").equals(me.optString("uid"))) return "no_self";
        stub.add("pms", BackendStub.obj("fromuid", me.optString("uid"), "fromname", me.optString("username"),
                "touid", target.optString("uid"), "toname", target.optString("username"),
                "subject", message.length() > 20 ? message.substring(0, 20) : message, "message", message,
                "dateline", ForumClientWebApi.now(), "new", "1"));
        return "succeed";
    }

    private static JSONObject pmRow(JSONObject pm) {
        return BackendStub.obj("pmid", pm.optString("id"), "msgfrom", pm.optString("fromname"), "msgfromid", pm.optString("fromuid"),
                "msgtoid", pm.optString("touid"), "touid", pm.optString("touid"), "new", pm.optString("new"),
                "subject", pm.optString("subject"), "message", pm.optString("message"), "dateline", pm.optString("dateline"));
    }

    private static int unread(List<JSONObject> records) {
        int n = 0;
        for (JSONObject r : records) {
            if (!"0".equals(r.optString("new", "1"))) n++;
        }
        return n;
    }

    /** A row of the user uid's threads or replies: the thread, with the user's text and time. */
    private static JSONObject userRow(BackendStub stub, JSONObject t, String message, String date, String author, String uid) {
        JSONObject forum = stub.find("forums", "fid", t.optString("fid"));
        String tid = t.optString("tid");
        return BackendStub.obj("tid", tid, "subject", t.optString("title"), "message", message, "dateline", date,
                "author", author, "authorid", uid, "replies", String.valueOf(replies(stub, tid)),
                "views", t.optString("views", "0"), "name", forum == null ? "" : forum.optString("name"));
    }
}
