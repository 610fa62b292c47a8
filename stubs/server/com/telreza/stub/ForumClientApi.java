package com.telreza.stub;

/*
 * The older forum client's servers (ui/**, logic/**): its mob3 API, …/med/mob3/?action=… on the
 * forum hosts, routed on action and paged with pg (page), st (first row) and pp (rows a page), and
 * the news portal's article list. Answers are bare JSON, as the client reads them. On
 * BackendStub's records (see ForumApi):
 *   forum_groups    {gid, name}                                   (in the order held)
 *   forums          {fid, gid, name, types: [{typeid, name}]}
 *   forum_threads   {tid, fid, typeid, title, authorId, username, date, views, digest, top}
 *   forum_posts     {pid, tid, floor, ...}                        (those above floor 1 count as replies)
 *   portal_news     {id, category_id, title, author, short_content, click, post_time}
 * Lists of threads and news are newest first.
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;

public final class ForumClientApi {

    /** Rows a page of the news portal. */
    private static final int NEWS_PAGE = 10;

    private ForumClientApi() {
    }

    public static void install(BackendStub stub) {
        installAccounts(stub);
        // list: the forum home (groups with their forums), the forums of one group (gid), or a
        // page of one forum's threads with the forum's info (fid)
        mob3(stub, "list", req -> {
            String fid = req.param("fid"), gid = req.param("gid");
            if (fid != null && !fid.isEmpty()) return threads(stub, req, fid);
            if (gid != null && !gid.isEmpty()) return BackendStub.Reply.json(forums(stub, gid));
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject group : copy(stub.records("forum_groups"))) {
                groups.add(BackendStub.obj("gid", group.optString("gid"), "name", group.optString("name"),
                        "child", forums(stub, group.optString("gid"))));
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
    }

    /** Routes a mob3 action on every forum host, with and without index.php. */
    public static void mob3(BackendStub stub, String action, BackendStub.Handler h) {
        stub.action("/med/mob3", action, h);
        stub.action("/med/mob3/index.php", action, h);
    }

    /** One mob3 page of rows: st (first row, else (pg - 1) * pp) and pp (rows, default 10); info {total, start, ppp}. */
    public static List<JSONObject> page(List<JSONObject> all, BackendStub.Request req, JSONObject info) {
        int pp = req.intParam("pp", 10);
        if (pp <= 0) pp = 10;
        int st = req.params.containsKey("st") ? req.intParam("st", 0) : (Math.max(1, req.intParam("pg", 1)) - 1) * pp;
        st = Math.max(0, Math.min(st, all.size()));
        BackendStub.put(info, "total", all.size());
        BackendStub.put(info, "start", st);
        BackendStub.put(info, "ppp", pp);
        return new ArrayList<>(all.subList(st, Math.min(all.size(), st + pp)));
    }

    private static List<JSONObject> forums(BackendStub stub, String gid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject forum : stub.where("forums", "gid", gid)) {
            // nobody is signed in to the stand-in, so no forum is anyone's favourite
            out.add(BackendStub.obj("fid", forum.optString("fid"), "gid", gid, "name", forum.optString("name"), "is_faved", 0));
        }
        return out;
    }

    private static Object threads(BackendStub stub, BackendStub.Request req, String fid) {
        JSONObject forum = stub.find("forums", "fid", fid);
        if (forum == null) return BackendStub.Reply.json(BackendStub.obj("msg", "forum_nonexistence"));
        List<JSONObject> all = stub.where("forum_threads", "fid", fid);
        all.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("date")).reversed());
        List<JSONObject> types = new ArrayList<>();
        for (int i = 0; forum.optJSONArray("types") != null && i < forum.optJSONArray("types").length(); i++) {
            JSONObject type = forum.optJSONArray("types").optJSONObject(i);
            types.add(BackendStub.obj("id", type.optString("typeid"), "typename", type.optString("name")));
        }
        JSONObject info = BackendStub.obj("fid", fid, "name", forum.optString("name"), "post", "1", "reply", "1",
                "attach", "1", "types", types);
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject t : page(all, req, info)) {
            String tid = t.optString("tid", t.optString("id"));
            posts.add(BackendStub.obj("tid", tid, "subject", t.optString("title"), "author", t.optString("username"),
                    "authorid", t.optString("authorId"), "dateline", t.optString("date"), "typeid", t.optString("typeid"),
                    "views", t.optString("views", "0"), "displayorder", t.optInt("top") > 0 ? "1" : "0",
                    "replies", String.valueOf(replies(stub, tid))));
        }
        return BackendStub.Reply.json(BackendStub.obj("info", info, "post", posts));
    }

    private static int replies(BackendStub stub, String tid) {
        int n = 0;
        for (JSONObject post : stub.where("forum_posts", "tid", tid)) {
            if (post.optInt("floor", 2) > 1) n++;
        }
        return n;
    }

    private static List<JSONObject> copy(List<JSONObject> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    // ---- accounts: sign-in, profiles, short messages and notices, the update check (issue 22) ----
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
                        out.add(BackendStub.obj("pmid", n.optString("tid"), "new", n.optString("new", "1"), "message",
                                n.optString("content"), "dateline", n.optString("date"), "is_url", n.optString("tid", "").isEmpty() ? "0" : "1"));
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
