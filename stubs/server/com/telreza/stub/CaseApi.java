package com.telreza.stub;

/*
 * The case endpoints (BingLiActivity, CaseSearchActivity, CaseDetailActivity, CaseCreateActivity), on
 * BackendStub's records (see PageApi for cases, case_replies, users, images, likes), plus
 *   cases       {id, uid, userName, avatar, from, title, content, dept, tag, images, date, support}
 *   favorites   {uid, target}   (one per uid per target, e.g. "case:3")
 * Lists are newest first; a case's floors are the case itself (floor 1) and its replies by floor.
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;

public final class CaseApi {

    private CaseApi() {
    }

    public static void install(BackendStub stub) {
        // post a case: uid, title, content, dept, tag, images (uploaded image ids); answers the beans the post
        // earned (the compose screens read a number), and the stand-in awards none
        stub.route("/app/v6/case/post", req -> {
            String uid = req.param("uid"), title = req.param("title"), content = req.param("content");
            if (PageApi.empty(uid)) return BackendStub.error(401, "请先登录");
            if (blank(title) || blank(content)) return BackendStub.error(400, "标题和内容不能为空");
            if (PageApi.empty(req.param("dept")) || PageApi.empty(req.param("tag"))) return BackendStub.error(400, "请选择分类");
            List<JSONObject> images = PageApi.images(stub, uid, req.param("images"));
            if (images == null) return BackendStub.error(400, "图片不存在");
            JSONObject user = stub.find("users", "uid", uid);
            stub.add("cases", BackendStub.obj("uid", uid,
                    "userName", user == null ? uid : user.optString("showname", uid),
                    "avatar", user == null ? "" : user.optString("head_pic", ""),
                    "from", user == null ? "" : user.optString("hospital", ""),
                    "title", title.trim(), "content", content.trim(), "dept", req.param("dept"), "tag", req.param("tag"),
                    "images", images, "date", System.currentTimeMillis() / 1000, "support", "0"));
            return 0;
        });
        // the case list: type=sort with sort (a department id, "0" for all), or type=word with word; page, limit
        BackendStub.Handler list = req -> {
            List<JSONObject> cases = newestFirst(stub.records("cases"));
            if ("word".equals(req.param("type"))) {
                if (blank(req.param("word"))) return BackendStub.error(400, "请输入关键词");
                cases = BackendStub.search(cases, req.param("word"), "title", "content");
            } else {
                String sort = req.param("sort");
                if (!PageApi.empty(sort) && !"0".equals(sort)) cases = filter(cases, "dept", sort);
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : page(cases, req.intParam("page", 1), req.intParam("limit", 20))) {
                JSONObject item = new JSONObject(c.toString());
                BackendStub.put(item, "replies", stub.where("case_replies", "cid", item.optString("id")).size());
                out.add(item);
            }
            return out;
        };
        stub.route("/zlzs/v6/case/list", list);
        stub.route("/v6/case/list", list);
        // a case with its first page of replies: uid, cid, limit; later pages of replies: uid, cid, page, limit
        stub.route("/app/v6/case/show", req -> floors(stub, req, true));
        stub.route("/app/v6/case/coms", req -> floors(stub, req, false));
        // favourite a case (op=addcoll/delcoll, ids=cid); like it or a reply (op=top_support/support)
        stub.route("/app/v6/case/opertion", req -> {
            String op = req.param("op");
            if (!"addcoll".equals(op) && !"delcoll".equals(op)) return PageApi.caseLike(stub, req);
            String uid = req.param("uid");
            if (PageApi.empty(uid)) return BackendStub.error(401, "请先登录");
            JSONObject rec = PageApi.byId(stub, "cases", "cid", req.param("ids"));
            if (rec == null) return BackendStub.error(404, "病例不存在");
            favorite(stub, uid, "case:" + rec.optString("id"), "addcoll".equals(op));
            return BackendStub.obj("ids", rec.optString("id"));
        });
    }

    private static Object floors(BackendStub stub, BackendStub.Request req, boolean withCase) {
        JSONObject rec = PageApi.byId(stub, "cases", "cid", req.param("cid"));
        if (rec == null) return BackendStub.error(404, "病例不存在");
        List<JSONObject> replies = stub.where("case_replies", "cid", rec.optString("id"));
        replies.sort(Comparator.comparingInt(r -> r.optInt("floor")));
        List<JSONObject> page = page(replies, withCase ? 1 : req.intParam("page", 1), req.intParam("limit", 20));
        JSONObject out = BackendStub.obj("count", replies.size() + 1, "list", page,
                "collected", isFavorite(stub, req.param("uid"), "case:" + rec.optString("id")));
        if (withCase) BackendStub.put(out, "info", rec);
        return out;
    }

    /** Adds or removes uid's favourite of target. */
    static synchronized void favorite(BackendStub stub, String uid, String target, boolean add) {
        List<JSONObject> all = stub.records("favorites");
        synchronized (all) {
            all.removeIf(f -> uid.equals(f.optString("uid")) && target.equals(f.optString("target")));
        }
        if (add) stub.add("favorites", BackendStub.obj("uid", uid, "target", target));
    }

    static boolean isFavorite(BackendStub stub, String uid, String target) {
        for (JSONObject f : stub.where("favorites", "target", target)) {
            if (f.optString("uid").equals(uid)) return true;
        }
        return false;
    }

    /** Newest first: by date, then by numeric id. */
    static List<JSONObject> newestFirst(List<JSONObject> records) {
        List<JSONObject> out;
        synchronized (records) {
            out = new ArrayList<>(records);
        }
        out.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("date"))
                .thenComparingLong(r -> r.optLong("id")).reversed());
        return out;
    }

    /** Page p (from 1) of limit records; limit <= 0 means all. */
    static List<JSONObject> page(List<JSONObject> all, int p, int limit) {
        if (limit <= 0) return all;
        int from = (int) Math.min((long) (Math.max(p, 1) - 1) * limit, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + limit, all.size())));
    }

    static List<JSONObject> filter(List<JSONObject> records, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) {
            if (value.equals(r.optString(field))) out.add(r);
        }
        return out;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
