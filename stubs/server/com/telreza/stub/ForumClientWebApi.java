package com.telreza.stub;

/*
 * The older forum client's servers beside its mob3 API (see ForumClientApi): phone registration and
 * activation (…/mobilereg/index, send_sms, mobile_act, getphone, on the auth hosts), the news
 * portal's article (open/index.php?controller=news&action=mynews) and the community microblog
 * (touch.talkboard.example/index.php/speak/upload and speak/api_post). Also the client's sign-in
 * sessions, shared with ForumClientApi. On BackendStub's records:
 *   users           {uid, username, password, mobile, groupid, group, regdate}  (groupid 46: not activated)
 *   sms_codes       {phone, type "forum", uid, code}      (the codes it sent, the last one good)
 *   forum_sessions  {token, uid}                          (cookie auth on the forum hosts, user_auth on the community's)
 *   portal_news     {id, category_id, title, author, content, img: [url], click, post_time, recommend}
 *   microblogs      {uid, username, text, images: [url], dateline}
 *   microblog_images {uid, url, used}                     (pictures uploaded for the next post)
 */

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ForumClientWebApi {

    /** Characters of an article shown before its "more" button. */
    static final int ARTICLE_PART = 500;
    /** Codes a phone may hold unused before sending is refused. */
    private static final int MAX_CODES = 5;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ForumClientWebApi() {
    }

    public static void install(BackendStub stub) {
        // username, password, mobile: a new account waiting for activation, and its code sent (regmsg 25 with uid)
        stub.route("/mobilereg/index", req -> {
            String name = req.param("username"), password = req.param("password"), mobile = req.param("mobile");
            if (PageApi.empty(name) || PageApi.empty(password) || PageApi.empty(mobile)) return regmsg(38);
            synchronized (ForumClientWebApi.class) {
                if (stub.find("users", "username", name) != null) return regmsg(26);
                if (!mobile.matches("1\\d{10}")) return regmsg(33);
                if (stub.find("users", "mobile", mobile) != null) return regmsg(34);
                JSONObject user = stub.add("users", BackendStub.obj("username", name, "password", password,
                        "groupid", "46", "group", "等待验证会员", "regdate", now()));
                BackendStub.put(user, "uid", user.getString("id"));
                sendCode(stub, user.getString("uid"), mobile);
                return BackendStub.Reply.json(BackendStub.obj("regmsg", 25, "uid", user.getString("uid")));
            }
        });
        // uid, mobile: a new code (24), the phone another's (34), too many unused codes (35), no such user (37)
        stub.route("/mobilereg/send_sms", req -> {
            JSONObject user = byUid(stub, req.param("uid"));
            String mobile = req.param("mobile");
            if (user == null || mobile == null || !mobile.matches("1\\d{10}")) return regmsg(37);
            JSONObject owner = stub.find("users", "mobile", mobile);
            if (owner != null && owner != user) return regmsg(34);
            if (codes(stub, mobile).size() >= MAX_CODES) return regmsg(35);
            sendCode(stub, user.getString("uid"), mobile);
            return regmsg(24);
        });
        // uid, mobile, act_code: activated (45), no code given (41), a code sent before the last one (39), wrong (40)
        stub.route("/mobilereg/mobile_act", req -> {
            String code = req.param("act_code"), mobile = req.param("mobile");
            if (PageApi.empty(code)) return regmsg(41);
            JSONObject user = byUid(stub, req.param("uid"));
            List<JSONObject> sent = codes(stub, mobile);
            sent.removeIf(c -> user == null || !user.optString("uid").equals(c.optString("uid")));
            if (sent.isEmpty()) return regmsg(40);
            if (!code.equals(sent.get(sent.size() - 1).optString("code"))) {
                return regmsg(sent.stream().anyMatch(c -> code.equals(c.optString("code"))) ? 39 : 40);
            }
            stub.records("sms_codes").removeAll(sent);
            BackendStub.put(user, "mobile", mobile);
            BackendStub.put(user, "groupid", "12");
            BackendStub.put(user, "group", "注册会员");
            return regmsg(45);
        });
        // uid: the phone the account holds (47 with phone), none (48), no such user (46)
        stub.route("/mobilereg/getphone", req -> {
            JSONObject user = byUid(stub, req.param("uid"));
            if (user == null) return regmsg(46);
            if (PageApi.empty(user.optString("mobile", ""))) return regmsg(48);
            return BackendStub.Reply.json(BackendStub.obj("regmsg", 47, "phone", user.optString("mobile")));
        });
        // news_id, lastall: an article with its pictures, the first part only until lastall=1; counts the read
        stub.action("m.newsportal.example/open/index.php", "mynews", req -> {
            JSONObject news = stub.find("portal_news", "id", req.param("news_id"));
            if (news == null) return BackendStub.Reply.json(BackendStub.obj("msg", "news_nonexistence"));
            BackendStub.put(news, "click", news.optInt("click") + 1);
            String content = news.optString("content");
            boolean part = !"1".equals(req.param("lastall")) && content.length() > ARTICLE_PART;
            return BackendStub.Reply.json(BackendStub.obj("news_id", news.optString("id"), "title", news.optString("title"),
                    "author", news.optString("author"), "content", part ? content.substring(0, ARTICLE_PART) : content,
                    "post_time", news.optString("post_time"), "pagemore", part ? "1" : "0",
                    "img", news.optJSONArray("img") == null ? new JSONArray() : news.optJSONArray("img")));
        });
        // a picture (Filedata) for the signed-in user's next post: error 0, or -1 without a sign-in or a file
        stub.route("/index.php/speak/upload", req -> {
            JSONObject user = sessionUser(stub, req, "user_auth");
            byte[] data = req.files.get("Filedata");
            if (user == null || data == null || data.length == 0) return BackendStub.Reply.json(BackendStub.obj("error", "-1"));
            JSONObject image = stub.add("microblog_images", BackendStub.obj("uid", user.optString("uid"),
                    "url", stub.keepFile(req.fileNames.get("Filedata"), data), "used", false));
            return BackendStub.Reply.json(BackendStub.obj("error", "0", "aid", image.getString("id")));
        });
        // text, imageid (else the pictures uploaded since the last post): re 1 posted, -1 no sign-in, -2 no text, -3 no such picture
        stub.route("/index.php/speak/api_post", req -> {
            JSONObject user = sessionUser(stub, req, "user_auth");
            if (user == null) return BackendStub.Reply.json(BackendStub.obj("re", -1));
            String text = req.param("text") == null ? "" : req.param("text").trim();
            List<JSONObject> images = new ArrayList<>();
            for (JSONObject image : stub.where("microblog_images", "uid", user.optString("uid"))) {
                boolean named = !PageApi.empty(req.param("imageid"));
                if (named ? image.optString("id").equals(req.param("imageid")) : !image.optBoolean("used")) images.add(image);
            }
            if (!PageApi.empty(req.param("imageid")) && images.isEmpty()) return BackendStub.Reply.json(BackendStub.obj("re", -3));
            if (text.isEmpty() && images.isEmpty()) return BackendStub.Reply.json(BackendStub.obj("re", -2));
            List<String> urls = new ArrayList<>();
            for (JSONObject image : images) {
                BackendStub.put(image, "used", true);
                urls.add(image.optString("url"));
            }
            stub.add("microblogs", BackendStub.obj("uid", user.optString("uid"), "username", user.optString("username"),
                    "text", text, "images", urls, "dateline", now()));
            return BackendStub.Reply.json(BackendStub.obj("re", 1));
        });
    }

    /** A session for the user, as the sign-in gives one: its token goes in the auth (or user_auth) cookie. */
    public static String signIn(BackendStub stub, String uid) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        stub.add("forum_sessions", BackendStub.obj("token", token, "uid", uid));
        return token;
    }

    /** The user whose session token the request's cookie carries, or null. */
    static JSONObject sessionUser(BackendStub stub, BackendStub.Request req, String cookie) {
        String header = req.header("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(cookie)) {
                JSONObject session = stub.find("forum_sessions", "token", kv[1]);
                if (session != null) return byUid(stub, session.optString("uid"));
            }
        }
        return null;
    }

    static JSONObject byUid(BackendStub stub, String uid) {
        return PageApi.empty(uid) ? null : stub.find("users", "uid", uid);
    }

    /** A form value the client URL-encoded in GBK (query or form body; the body's wins). */
    static String gbk(BackendStub.Request req, String name) {
        List<String> values = ForumClientApi.gbkAll(req, name);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static void sendCode(BackendStub stub, String uid, String mobile) {
        stub.add("sms_codes", BackendStub.obj("phone", mobile, "type", "forum", "uid", uid,
                "code", String.format("%06d", RANDOM.nextInt(1000000))));
    }

    /** The forum's codes sent to the phone, oldest first. */
    private static List<JSONObject> codes(BackendStub stub, String mobile) {
        List<JSONObject> sent = stub.where("sms_codes", "phone", mobile == null ? "" : mobile);
        sent.removeIf(c -> !"forum".equals(c.optString("type")));
        return sent;
    }

    private static BackendStub.Reply regmsg(int code) {
        return BackendStub.Reply.json(BackendStub.obj("regmsg", code));
    }
}
