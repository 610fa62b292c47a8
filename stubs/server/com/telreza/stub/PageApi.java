package com.telreza.stub;

/*
 * The reply and like endpoints of the detail and compose screens (CommonPageDetailActivity,
 * CaseReplyActivity, LuntanReplyActivity), on BackendStub's records:
 *   users          {uid, showname, head_pic, hospital}         (read for the replier's name)
 *   cases          {id, ...}                                    (a case; id = cid)
 *   case_replies   {id, cid, uid, userName, avatar, content, toid, tousername, floor, date, from, support, images}
 *   forum_threads  {tid | id, fid, ...}                         (a thread)
 *   forum_posts    {pid | id, tid, fid, authorId, username, avatar, content, floor, date, from, support, images}
 *   images         {id, uid, url, note}                         (uploaded pictures; the file is kept with keepFile)
 *   likes          {uid, target}                                (one per uid per target, e.g. "case_reply:7")
 */

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public final class PageApi {

    private PageApi() {
    }

    public static void install(BackendStub stub) {
        // like a forum floor (CommonPageDetailActivity, type 0): uid, pid, nums
        stub.route("iapp.example/app/v6/med/support", req -> forumLike(stub, req));
        // like a case (op=top_support, ids=cid) or a case reply (op=support, ids=reply id)
        stub.route("iapp.example/app/v6/case/opertion", req -> caseLike(stub, req));
        // picture uploads of the case and forum compose screens: uid, note, image file; answers the image id
        BackendStub.Handler upload = req -> {
            String uid = req.param("uid");
            if (empty(uid)) return BackendStub.error(401, "请先登录");
            byte[] data = req.files.get("image");
            if (data == null || data.length == 0) return BackendStub.error(400, "请选择图片");
            String url = stub.keepFile(req.fileNames.get("image"), data);
            JSONObject image = stub.add("images", BackendStub.obj("uid", uid, "url", url, "note", req.param("note")));
            return image.getString("id");
        };
        stub.route("/v6/other/upimg", upload);
        stub.route("/zlzs/v6/other/upimg", upload);
        stub.route("/app/v6/other/upimg", upload);
        // reply to a case: uid, cid, toid, text, images (uploaded image ids)
        stub.route("/v6/case/reply", req -> {
            String uid = req.param("uid"), cid = req.param("cid"), text = req.param("text");
            if (empty(uid)) return BackendStub.error(401, "请先登录");
            if (empty(text) || text.trim().isEmpty()) return BackendStub.error(400, "回复内容不能为空");
            if (byId(stub, "cases", "cid", cid) == null) return BackendStub.error(404, "病例不存在");
            List<JSONObject> images = images(stub, uid, req.param("images"));
            if (images == null) return BackendStub.error(400, "图片不存在");
            JSONObject to = empty(req.param("toid")) ? null : byId(stub, "case_replies", "id", req.param("toid"));
            JSONObject user = stub.find("users", "uid", uid);
            JSONObject reply = BackendStub.obj("cid", cid, "uid", uid,
                    "userName", user == null ? uid : user.optString("showname", uid),
                    "avatar", user == null ? "" : user.optString("head_pic", ""),
                    "from", user == null ? "" : user.optString("hospital", ""),
                    "title", "", "content", text.trim(), "toid", req.param("toid"),
                    "tousername", to == null ? "" : to.optString("userName", ""),
                    "floor", nextFloor(stub.where("case_replies", "cid", cid)),
                    "date", System.currentTimeMillis() / 1000, "support", "0", "images", images);
            return stub.add("case_replies", reply);
        });
        // reply to a thread or one of its floors: uid, fid, tid, touid, username, [tousername, pid, floor], message, images
        stub.route("/zlzs/v6/med/replythread", req -> {
            String uid = req.param("uid"), tid = req.param("tid"), message = req.param("message");
            if (empty(uid)) return BackendStub.error(401, "请先登录");
            if (empty(message) || message.trim().isEmpty()) return BackendStub.error(400, "回复内容不能为空");
            if (byId(stub, "forum_threads", "tid", tid) == null) return BackendStub.error(404, "帖子不存在");
            List<JSONObject> images = images(stub, uid, req.param("images"));
            if (images == null) return BackendStub.error(400, "图片不存在");
            JSONObject user = stub.find("users", "uid", uid);
            JSONObject post = BackendStub.obj("tid", tid, "fid", req.param("fid"), "authorId", uid,
                    "username", empty(req.param("username")) && user != null ? user.optString("showname") : req.param("username"),
                    "avatar", user == null ? "" : user.optString("head_pic", ""),
                    "from", user == null ? "" : user.optString("hospital", ""),
                    "title", "", "content", message.trim(), "touid", req.param("touid"),
                    "tousername", req.param("tousername"), "topid", req.param("pid"), "tofloor", req.param("floor"),
                    "floor", nextFloor(stub.where("forum_posts", "tid", tid)),
                    "date", System.currentTimeMillis() / 1000, "support", "0", "images", images);
            stub.add("forum_posts", post);
            BackendStub.put(post, "pid", post.getString("id"));
            return post;
        });
    }

    /** Like a forum floor: uid, pid, nums */
    static Object forumLike(BackendStub stub, BackendStub.Request req) {
        String uid = req.param("uid"), pid = req.param("pid");
        if (empty(uid)) return BackendStub.error(401, "请先登录");
        JSONObject post = byId(stub, "forum_posts", "pid", pid);
        if (post == null) return BackendStub.error(404, "帖子不存在");
        if (liked(stub, uid, "forum_post:" + pid)) return BackendStub.error(400, "您已经支持过了");
        like(stub, uid, "forum_post:" + pid, post);
        return BackendStub.obj("pid", pid, "support", post.optString("support"));
    }

    /** Like a case (op=top_support, ids=cid) or a case reply (op=support, ids=reply id) */
    static Object caseLike(BackendStub stub, BackendStub.Request req) {
        String uid = req.param("uid"), ids = req.param("ids"), op = req.param("op");
        if (empty(uid)) return BackendStub.error(401, "请先登录");
        boolean top = "top_support".equals(op);
        if (!top && !"support".equals(op)) return BackendStub.error(400, "不支持的操作");
        if (empty(ids)) return BackendStub.error(400, "缺少ids");
        List<JSONObject> targets = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject rec = top ? byId(stub, "cases", "cid", id.trim()) : byId(stub, "case_replies", "id", id.trim());
            if (rec == null) return BackendStub.error(404, top ? "病例不存在" : "回复不存在");
            if (liked(stub, uid, (top ? "case:" : "case_reply:") + rec.optString("id"))) {
                return BackendStub.error(400, "您已经支持过了");
            }
            targets.add(rec);
        }
        String support = null;
        for (JSONObject rec : targets) {
            like(stub, uid, (top ? "case:" : "case_reply:") + rec.optString("id"), rec);
            support = rec.optString("support");
        }
        return BackendStub.obj("ids", ids, "support", support);
    }

    private static boolean liked(BackendStub stub, String uid, String target) {
        for (JSONObject like : stub.where("likes", "target", target)) {
            if (uid.equals(like.optString("uid"))) return true;
        }
        return false;
    }

    /** Stores uid's like of target and counts it on rec. */
    private static synchronized void like(BackendStub stub, String uid, String target, JSONObject rec) {
        stub.add("likes", BackendStub.obj("uid", uid, "target", target));
        BackendStub.put(rec, "support", String.valueOf(count(rec.optString("support")) + 1));
    }

    /** The uploaded images named by a comma list of ids, as {id, url, note}; null when one isn't uid's upload. */
    static List<JSONObject> images(BackendStub stub, String uid, String ids) {
        List<JSONObject> out = new ArrayList<>();
        if (empty(ids)) return out;
        for (String id : ids.split(",")) {
            JSONObject image = stub.find("images", "id", id.trim());
            if (image == null || !uid.equals(image.optString("uid"))) return null;
            out.add(BackendStub.obj("id", image.optString("id"), "url", image.optString("url"), "note", image.optString("note", "")));
        }
        return out;
    }

    /** Floor 1 is the case or thread itself: a new reply goes one above the highest floor. */
    static int nextFloor(List<JSONObject> replies) {
        int top = 1;
        for (JSONObject r : replies) top = Math.max(top, r.optInt("floor", 1));
        return top + 1;
    }

    /** A record by its own id field (e.g. pid, cid, tid) or by the stub's id. */
    static JSONObject byId(BackendStub stub, String kind, String field, String value) {
        if (empty(value)) return null;
        JSONObject rec = stub.find(kind, field, value);
        return rec != null ? rec : stub.find(kind, "id", value);
    }

    private static int count(String support) {
        try {
            return Integer.parseInt(support.trim());
        } catch (RuntimeException notANumber) {
            return 0;
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
