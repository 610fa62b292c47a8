package com.telreza.stub;

/*
 * The people endpoints of the profile, verification, follow, home-page and private-message screens
 * (PersonalInforlSetActivity and its editors, RealNameAuthenticationActivity and its hospital
 * picker, RealNameSuccessActivity, UserFriendListActivity, MoreDoctorListActivity,
 * OtherPersonalCenterActivity, PrivateMsgDetailActivity, MailBoxActivity), on BackendStub's records:
 *   users          {uid, username, showname, nickname, head_pic, hospital, office, profession, signature,
 *                   good_at, introduction, sex, birthday, set_showname, status_certification, notice}
 *                  (a user with a notice is a service account: authinfo names it)
 *   hospitals      {id, name, city_id}                          (answered by authsets, searched by name)
 *   cities, titles, depts {id, name}                             (the names authinfo answers for areaid, clinic, dept2)
 *   sms_codes      {phone, type, code}                          (issued by AccountApi's sendcode, checked by authpost)
 *   auth_requests  {uid, realname, email, mobile, areaid, clinic, dept1, dept2, hos_id, hos_rank, pcode, status}
 *   follows        {uid, fid}                                   (uid follows fid)
 *   messages       {from, to, content, date}                    (private messages, date in seconds)
 * (a user's threads on the home page, med/mythreads, are ForumApi's)
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public final class PeopleApi {

    /** The profile fields that modify stores, under the app's key names (the avatar's address goes in head_pic). */
    private static final List<String> FIELDS = List.of("nickname", "signature", "good_at", "introduction", "sex",
            "birthday", "avatar", "set_showname");
    private static final String[] AUTH_FIELDS = {"realname", "email", "mobile", "areaid", "clinic", "dept1", "dept2",
            "hos_id", "hos_rank", "pcode"};

    private PeopleApi() {
    }

    public static void install(BackendStub stub) {
        // profile fields: uid, key, val; the avatar comes as the file "face"
        stub.route("/zlzs/v6/home/modify", req -> {
            JSONObject user = user(stub, req.param("uid"));
            if (user == null) return BackendStub.error(401, "请先登录");
            String key = req.param("key"), val = req.param("val");
            if (!FIELDS.contains(key)) return BackendStub.error(400, "不支持的资料项");
            if ("avatar".equals(key)) {
                byte[] face = req.files.get("face");
                if (face == null || face.length == 0) return BackendStub.error(400, "请选择头像");
                val = stub.putFile("avatar/" + user.optString("uid") + ".jpg", face);
            } else if (val == null || val.trim().isEmpty()) {
                return BackendStub.error(400, "内容不能为空");
            }
            BackendStub.put(user, "avatar".equals(key) ? "head_pic" : key, val.trim());
            return BackendStub.obj("uid", user.optString("uid"), "key", key, "val", val.trim());
        });
        // hospitals of a city for the verification form: type=hospital, pid (city id), word, page, limit
        stub.route("/zlzs/v6/home/authsets", req -> {
            if (!"hospital".equals(req.param("type"))) return BackendStub.error(400, "不支持的类型");
            List<JSONObject> inCity = stub.where("hospitals", "city_id", String.valueOf(req.param("pid")));
            return BackendStub.page(BackendStub.search(inCity, req.param("word"), "name"), req.intParam("page", 1),
                    req.intParam("limit", 20));
        });
        // a verification request: stored as pending once the SMS code sent to its mobile matches
        stub.route("/zlzs/v6/home/authpost", req -> {
            JSONObject user = user(stub, req.param("uid"));
            if (user == null) return BackendStub.error(401, "请先登录");
            for (String f : AUTH_FIELDS) {
                if (PageApi.empty(req.param(f))) return BackendStub.error(400, "请填写完整的认证信息");
            }
            if (!codeMatches(stub, req.param("mobile"), req.param("vcode"))) return BackendStub.error(400, "验证码不正确");
            if (stub.find("auth_requests", "uid", user.optString("uid")) != null) return BackendStub.error(400, "认证信息已提交");
            JSONObject request = BackendStub.obj("uid", user.optString("uid"), "status", "pending");
            for (String f : AUTH_FIELDS) BackendStub.put(request, f, req.param(f));
            stub.add("auth_requests", request);
            BackendStub.put(user, "status_certification", 2);
            return BackendStub.obj("uid", user.optString("uid"), "status", "pending");
        });
        // the verified identity of uid and the service account's notice
        stub.route("/zlzs/v6/home/authinfo", req -> {
            JSONObject user = user(stub, req.param("uid"));
            if (user == null) return BackendStub.error(401, "请先登录");
            JSONObject request = stub.find("auth_requests", "uid", user.optString("uid"));
            if (request == null) return BackendStub.error(404, "没有认证信息");
            JSONObject service = null;
            for (JSONObject u : stub.records("users").toArray(new JSONObject[0])) {
                if (!u.optString("notice", "").isEmpty()) service = u;
            }
            return BackendStub.obj("realname", request.optString("realname"), "email", request.optString("email"),
                    "area", name(stub, "cities", request.optString("areaid")), "clinic", name(stub, "titles", request.optString("clinic")),
                    "dept", name(stub, "depts", request.optString("dept2")), "hospital", name(stub, "hospitals", request.optString("hos_id")),
                    "code", request.optString("pcode"), "mobile", request.optString("mobile"),
                    "avatar", user.optString("head_pic", ""), "status", request.optString("status"),
                    "service", service == null ? null
                            : BackendStub.obj("uid", service.optString("uid"), "notice", service.optString("notice")));
        });
        // the users fid follows / the users following fid, as seen by uid: fid, uid, page, limit
        stub.route("/zlzs/v6/home/friends", req -> people(stub, req, "uid", "fid"));
        stub.route("/zlzs/v6/home/fans", req -> people(stub, req, "fid", "uid"));
        // follow (op=add) or unfollow (op=del) fid: op, fid, uid
        stub.route("/zlzs/v6/home/attention", req -> {
            JSONObject me = user(stub, req.param("uid")), other = user(stub, req.param("fid"));
            if (me == null) return BackendStub.error(401, "请先登录");
            if (other == null) return BackendStub.error(404, "用户不存在");
            String uid = me.optString("uid"), fid = other.optString("uid");
            if (uid.equals(fid)) return BackendStub.error(400, "不能关注自己");
            JSONObject follow = follow(stub, uid, fid);
            if ("add".equals(req.param("op"))) {
                if (follow != null) return BackendStub.error(400, "已经关注过了");
                stub.add("follows", BackendStub.obj("uid", uid, "fid", fid));
            } else if ("del".equals(req.param("op"))) {
                if (follow == null) return BackendStub.error(400, "还没有关注");
                stub.records("follows").remove(follow);
            } else {
                return BackendStub.error(400, "不支持的操作");
            }
            return BackendStub.obj("fid", fid, "is_friend", follow == null ? 1 : 0);
        });
        // doctors uid doesn't follow yet: uid, username
        stub.route("/zlzs/v6/home/more", req -> {
            JSONObject me = user(stub, req.param("uid"));
            if (me == null) return BackendStub.error(401, "请先登录");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : stub.records("users").toArray(new JSONObject[0])) {
                String fid = u.optString("uid");
                if (!fid.equals(me.optString("uid")) && follow(stub, me.optString("uid"), fid) == null) {
                    out.add(doctor(stub, u, me.optString("uid"), 0));
                }
            }
            return BackendStub.obj("list", out);
        });
        // a doctor's home page: fid, uid, limit (how many follows and fans to show)
        stub.route("/zlzs/v6/home/index", req -> {
            JSONObject doctor = user(stub, req.param("fid"));
            if (doctor == null) return BackendStub.error(404, "用户不存在");
            return doctor(stub, doctor, req.param("uid"), req.intParam("limit", 10));
        });
        // the conversation of uid with fid (oldest first), or without fid the last message of each conversation
        stub.route("/zlzs/v6/home/pmsshow", req -> {
            JSONObject me = user(stub, req.param("uid"));
            if (me == null) return BackendStub.error(401, "请先登录");
            String uid = me.optString("uid");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject m : stub.records("messages").toArray(new JSONObject[0])) {
                if (uid.equals(m.optString("from")) || uid.equals(m.optString("to"))) mine.add(m);
            }
            mine.sort(Comparator.comparingLong(m -> m.optLong("date")));
            if (PageApi.empty(req.param("fid"))) {
                Map<String, JSONObject> last = new LinkedHashMap<>();
                for (JSONObject m : mine) {
                    String other = uid.equals(m.optString("from")) ? m.optString("to") : m.optString("from");
                    last.remove(other);
                    last.put(other, m);
                }
                List<JSONObject> out = new ArrayList<>();
                for (Map.Entry<String, JSONObject> e : last.entrySet()) {
                    out.add(0, message(stub, e.getKey(), e.getValue()));
                }
                return BackendStub.obj("list", out);
            }
            JSONObject friend = user(stub, req.param("fid"));
            if (friend == null) return BackendStub.error(404, "用户不存在");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : mine) {
                if (friend.optString("uid").equals(m.optString("from")) || friend.optString("uid").equals(m.optString("to"))) {
                    out.add(message(stub, m.optString("from"), m));
                }
            }
            return BackendStub.obj("friend", person(friend), "list", out);
        });
        // send a private message: uid, fid, text
        stub.route("/zlzs/v6/home/pmspost", req -> {
            JSONObject me = user(stub, req.param("uid")), friend = user(stub, req.param("fid"));
            if (me == null) return BackendStub.error(401, "请先登录");
            if (friend == null) return BackendStub.error(404, "用户不存在");
            String text = req.param("text");
            if (text == null || text.trim().isEmpty()) return BackendStub.error(400, "私信内容不能为空");
            return stub.add("messages", BackendStub.obj("from", me.optString("uid"), "to", friend.optString("uid"),
                    "content", text.trim(), "date", System.currentTimeMillis() / 1000));
        });
    }

    private static JSONObject user(BackendStub stub, String uid) {
        return PageApi.empty(uid) ? null : stub.find("users", "uid", uid);
    }

    /** The name of the record of this kind with this id, or the id where the stand-in holds none. */
    private static String name(BackendStub stub, String kind, String id) {
        JSONObject record = stub.find(kind, "id", id);
        return record == null ? id : record.optString("name");
    }

    private static JSONObject follow(BackendStub stub, String uid, String fid) {
        for (JSONObject f : stub.where("follows", "uid", uid)) {
            if (fid.equals(f.optString("fid"))) return f;
        }
        return null;
    }

    /** The followed (side "fid") or following (side "uid") users of fid, is_friend telling whether uid follows each. */
    private static Object people(BackendStub stub, BackendStub.Request req, String match, String side) {
        JSONObject doctor = user(stub, req.param("fid"));
        if (doctor == null) return BackendStub.error(404, "用户不存在");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : stub.where("follows", match, doctor.optString("uid"))) {
            JSONObject u = user(stub, f.optString(side));
            if (u != null) out.add(doctor(stub, u, req.param("uid"), 0));
        }
        return BackendStub.page(out, req.intParam("page", 1), req.intParam("limit", 20));
    }

    /** A user as the app's doctor: its fields, whether viewer follows it, its counts and up to limit follows and fans. */
    private static JSONObject doctor(BackendStub stub, JSONObject user, String viewer, int limit) {
        JSONObject d = BackendStub.obj();
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            BackendStub.put(d, key, user.opt(key));
        }
        String uid = user.optString("uid");
        List<JSONObject> friends = stub.where("follows", "uid", uid), fans = stub.where("follows", "fid", uid);
        BackendStub.put(d, "is_friend", !PageApi.empty(viewer) && follow(stub, viewer, uid) != null ? 1 : 0);
        BackendStub.put(d, "friend_num", friends.size());
        BackendStub.put(d, "fans_num", fans.size());
        BackendStub.put(d, "friends", avatars(stub, friends, "fid", limit));
        BackendStub.put(d, "fans", avatars(stub, fans, "uid", limit));
        return d;
    }

    private static List<JSONObject> avatars(BackendStub stub, List<JSONObject> follows, String side, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : follows) {
            if (out.size() >= limit) break;
            JSONObject u = user(stub, f.optString(side));
            out.add(BackendStub.obj("fid", f.optString(side), "avatar", u == null ? "" : u.optString("head_pic", "")));
        }
        return out;
    }

    private static JSONObject person(JSONObject user) {
        return BackendStub.obj("uid", user.optString("uid"), "showname", user.optString("showname"),
                "head_pic", user.optString("head_pic", ""));
    }

    /** A message as the app lists it, under the name and picture of user uid; date in seconds. */
    private static JSONObject message(BackendStub stub, String uid, JSONObject m) {
        JSONObject u = user(stub, uid);
        JSONObject out = u == null ? BackendStub.obj("uid", uid) : person(u);
        BackendStub.put(out, "content", m.optString("content"));
        BackendStub.put(out, "date", m.optLong("date"));
        return out;
    }

    /** The latest code sent to phone, compared with code. */
    private static boolean codeMatches(BackendStub stub, String phone, String code) {
        List<JSONObject> sent = stub.where("sms_codes", "phone", phone);
        return !sent.isEmpty() && sent.get(sent.size() - 1).optString("code").equals(code);
    }
}
