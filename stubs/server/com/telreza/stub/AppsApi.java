package com.telreza.stub;

/*
 * Stands in for the apps tab's endpoints (YingYongActivity's daily news, the bean screens, invite
 * codes, the events list and the family-doctor screens), on BackendStub's records:
 *   users            {uid, showname, head_pic, fdoctor}    (fdoctor true: the user is a family doctor)
 *   daily_news       {title, content, img}                 (the last one is today's)
 *   bean_journal     {uid, beans, des, time}               (beans signed; a user's balance is their sum)
 *   bean_tiers       {lv, beans, rmb, des}                 (the recharge offers)
 *   invite_codes     {uid, code}                           (made on a user's first request)
 *   actives          {id, title, pic, status, time, bill, head, message, uid, winners, details}
 *   fdoctor_orders   {id, uid, type, title, patient, price, time}   (uid: the doctor; type: 1 pending,
 *                                                          2 done, 3 refunded, 4 cancelled; cash = done prices)
 *   questions        {id, uid, type, title, content, time, source, patientName, age, province, city,
 *                     status, nickname, images}            (uid: the doctor asked; status "1": closed)
 *   question_replies {id, qid, uid, content, type, nickname, time}  (type "1" patient, "2" doctor)
 * Buying beans (ext/topay) is billing: the page always answers unpaid and credits nothing; only a
 * test's own bean_journal record adds beans.
 */

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public final class AppsApi {

    private AppsApi() {
    }

    public static void install(BackendStub stub) {
        // vson -> data: {title, content, img}
        stub.route("/zlzs/v5/applica/daylynews", req -> {
            List<JSONObject> news = stub.records("daily_news");
            synchronized (news) {
                if (news.isEmpty()) return BackendStub.error(404, "暂无资讯");
                JSONObject last = news.get(news.size() - 1);
                return BackendStub.obj("title", last.optString("title"), "content", last.optString("content"),
                        "img", last.optString("img"));
            }
        });
        // uid -> data: [{beans, des, time}], newest first
        stub.route("/zlzs/v6/applica/beans_detial", req -> {
            String uid = req.param("uid");
            if (empty(uid)) return BackendStub.error(401, "请先登录");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject j : stub.where("bean_journal", "uid", uid)) {
                out.add(0, BackendStub.obj("beans", j.optString("beans"), "des", j.optString("des"),
                        "time", j.optString("time")));
            }
            return out;
        });
        // uid -> data: {total, data: {lv: {beans, rmb, des, lv}}}
        stub.route("/zlzs/v6/applica/getbeans", req -> {
            String uid = req.param("uid");
            if (empty(uid)) return BackendStub.error(401, "请先登录");
            Map<String, Object> tiers = new LinkedHashMap<>();
            for (JSONObject t : stub.records("bean_tiers").toArray(new JSONObject[0])) {
                tiers.put(t.optString("lv"), BackendStub.obj("beans", t.optString("beans"), "rmb", t.optString("rmb"),
                        "des", t.optString("des"), "lv", t.optString("lv")));
            }
            return BackendStub.obj("total", String.valueOf(balance(stub, uid)), "data", tiers);
        });
        // -> data: the 30 users with the most beans [{uid, name, face, beans}]
        stub.route("/zlzs/v6/applica/beansrank", req -> {
            List<JSONObject> ranked = new ArrayList<>();
            for (JSONObject u : stub.records("users").toArray(new JSONObject[0])) {
                ranked.add(BackendStub.obj("uid", u.optString("uid"), "name", u.optString("showname"),
                        "face", u.optString("head_pic"), "beans", String.valueOf(balance(stub, u.optString("uid")))));
            }
            ranked.sort(Comparator.comparingLong((JSONObject u) -> Long.parseLong(u.optString("beans"))).reversed());
            return ranked.subList(0, Math.min(30, ranked.size()));
        });
        // uid -> data: the user's invite code (the same on every request)
        stub.route("/zlzs/v5/user/invitcode", req -> {
            String uid = req.param("uid");
            if (empty(uid)) return BackendStub.error(401, "请先登录");
            synchronized (stub.records("invite_codes")) {
                JSONObject code = stub.find("invite_codes", "uid", uid);
                if (code == null) {
                    long n = Math.abs((long) uid.hashCode());
                    String text;
                    do {
                        text = Long.toString(n++ % 2176782336L, 36).toUpperCase();
                    } while (stub.find("invite_codes", "code", text) != null);
                    code = stub.add("invite_codes", BackendStub.obj("uid", uid, "code", text));
                }
                return code.getString("code");
            }
        });
        // page, limit -> data: {total, page, list: [{id, title, pic, status, time}]}
        stub.route("/zlzs/v5/other/activetylist", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : stub.records("actives").toArray(new JSONObject[0])) {
                list.add(BackendStub.obj("id", a.optString("id"), "title", a.optString("title"), "pic", a.optString("pic"),
                        "status", a.optString("status"), "time", a.optString("time")));
            }
            return BackendStub.page(list, req.intParam("page", 1), req.intParam("limit", 20));
        });
        // id -> data: the event with its winners and details
        stub.route("/zlzs/v5/other/activetyshow", req -> {
            JSONObject active = stub.find("actives", "id", req.param("id"));
            return active == null ? BackendStub.error(404, "活动不存在") : active;
        });
        // uid, type, page, limit -> data: {cash, list: [{id, title, patient, price, time, type}]}
        stub.route("/zlzs/v6/fdoctor/orderdetail", req -> {
            String uid = req.param("uid");
            Object refused = notDoctor(stub, uid);
            if (refused != null) return refused;
            BigDecimal cash = BigDecimal.ZERO;
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject o : stub.where("fdoctor_orders", "uid", uid)) {
                if ("2".equals(o.optString("type"))) cash = cash.add(new BigDecimal(o.optString("price", "0")));
                if (o.optString("type").equals(req.param("type"))) orders.add(o);
            }
            JSONObject page = BackendStub.page(orders, req.intParam("page", 1), req.intParam("limit", 20));
            return BackendStub.obj("cash", cash.toPlainString(), "list", page.opt("list"));
        });
        // uid, page, limit, type (0 or none: all, 1 unanswered, 2 answered, 3 closed)
        //   -> data: {info: {unreply, replyed}, list: [{id, title, time, type, replied}]}
        stub.route("/zlzs/v6/reply/replycount", req -> {
            String uid = req.param("uid");
            Object refused = notDoctor(stub, uid);
            if (refused != null) return refused;
            int type = req.intParam("type", 0), replied = 0, unreplied = 0;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : stub.where("questions", "uid", uid)) {
                boolean answered = answered(stub, q);
                boolean closed = "1".equals(q.optString("status"));
                if (answered) replied++; else unreplied++;
                if (type == 0 || (type == 1 && !answered && !closed) || (type == 2 && answered) || (type == 3 && closed)) {
                    list.add(BackendStub.obj("id", q.optString("id"), "title", q.optString("title"),
                            "time", q.optString("time"), "type", q.optString("type", "1"), "replied", answered));
                }
            }
            JSONObject page = BackendStub.page(list, req.intParam("page", 1), req.intParam("limit", 20));
            return BackendStub.obj("info", BackendStub.obj("unreply", String.valueOf(unreplied),
                    "replyed", String.valueOf(replied)), "list", page.opt("list"));
        });
        // id, uid -> data: the question with its replies, oldest first
        stub.route("/zlzs/v6/reply/detail", req -> {
            JSONObject q = stub.find("questions", "id", req.param("id"));
            if (q == null) return BackendStub.error(404, "问题不存在");
            JSONObject detail = new JSONObject(q.toString());
            BackendStub.put(detail, "replies", stub.where("question_replies", "qid", q.optString("id")));
            return detail;
        });
        // qid, uid, content -> the doctor's answer is kept; an empty one is refused
        stub.route("/zlzs/v6/reply/add", req -> {
            String uid = req.param("uid"), content = req.param("content");
            if (empty(uid)) return BackendStub.error(401, "请先登录");
            if (empty(content) || content.trim().isEmpty()) return BackendStub.error(400, "请输入回复内容");
            JSONObject q = stub.find("questions", "id", req.param("qid"));
            if (q == null) return BackendStub.error(404, "问题不存在");
            if ("1".equals(q.optString("status"))) return BackendStub.error(400, "该问题已结束");
            JSONObject user = stub.find("users", "uid", uid);
            JSONObject reply = stub.add("question_replies", BackendStub.obj("qid", q.optString("id"), "uid", uid,
                    "content", content.trim(), "type", "2", "nickname", user == null ? "" : user.optString("showname"),
                    "time", String.valueOf(System.currentTimeMillis() / 1000)));
            return reply.getString("id");
        });
        // uid, num -> the bank's page; payment is not available here, so it always stays unpaid
        stub.route("/zlzs/v6/ext/topay", req -> new BackendStub.Reply(200, "text/html; charset=utf-8",
                ("<html><body><p>支付未完成：" + req.param("num") + " 个爱医豆</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
    }

    /** The sum of a user's bean journal. */
    static long balance(BackendStub stub, String uid) {
        long total = 0;
        for (JSONObject j : stub.where("bean_journal", "uid", uid)) total += j.optLong("beans");
        return total;
    }

    static boolean answered(BackendStub stub, JSONObject q) {
        for (JSONObject r : stub.where("question_replies", "qid", q.optString("id"))) {
            if ("2".equals(r.optString("type"))) return true;
        }
        return false;
    }

    /** An error answer unless uid is a family doctor. */
    private static Object notDoctor(BackendStub stub, String uid) {
        if (empty(uid)) return BackendStub.error(401, "请先登录");
        JSONObject user = stub.find("users", "uid", uid);
        return user != null && user.optBoolean("fdoctor") ? null : BackendStub.error(403, "您尚未开通家庭医生");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
