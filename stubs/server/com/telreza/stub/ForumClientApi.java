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
}
