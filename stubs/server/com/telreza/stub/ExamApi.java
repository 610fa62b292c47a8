package com.telreza.stub;

/*
 * Stands in for the exam endpoints (…/zlzs/v5/exam/...) of the paper list, search, pay and
 * activation screens, on BackendStub's records:
 *   exam_papers     {sort, title, num, join_num, price, dept, category, file}  (file: a name or URL that
 *                   the caller put in the store with putFile; the paper package the download serves)
 *   exam_paid       {uid, sort}              (a bought paper; only a test's own call adds one)
 *   exam_downloads  {uid, sort}              (papers the user has downloaded)
 *   exam_orders     {uid, sort, prices, state}  (orders the pay screen opened; they stay unpaid)
 * The pay page is billing and answers unpaid; the activation-code check is a licence server and
 * always refuses; a priced paper is not served for download unless it was bought.
 */

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExamApi {

    private ExamApi() {
    }

    public static void install(BackendStub stub) {
        // dept, category, page, limit, uid -> data: [paper, ...] of that category and kind
        stub.route("/zlzs/v5/exam/getexam", req -> {
            if (empty(req.param("uid"))) return BackendStub.error(401, "请先登录");
            List<JSONObject> papers = new ArrayList<>();
            for (JSONObject p : stub.where("exam_papers", "dept", req.param("dept"))) {
                if (p.optString("category").equals(req.param("category"))) papers.add(p);
            }
            return list(stub, papers, req, req.intParam("page", 1));
        });
        // kw (optional), page (counted from 0), limit, uid -> data: [paper, ...] whose title holds kw
        stub.route("/zlzs/v5/exam/search", req -> {
            if (empty(req.param("uid"))) return BackendStub.error(401, "请先登录");
            return list(stub, BackendStub.search(stub.records("exam_papers"), req.param("kw"), "title"), req,
                    req.intParam("page", 0) + 1);
        });
        // sort, uid -> the paper package; refused (403) for a priced paper the user has not bought
        stub.route("/zlzs/v5/exam/downexams", req -> {
            String uid = req.param("uid"), sort = req.param("sort");
            JSONObject paper = stub.find("exam_papers", "sort", sort);
            if (empty(uid) || paper == null) return new BackendStub.Reply(404, "text/plain", null);
            if (paper.optDouble("price", 0) > 0 && !has(stub, "exam_paid", uid, sort)) {
                return new BackendStub.Reply(403, "text/plain", "未购买".getBytes(StandardCharsets.UTF_8));
            }
            byte[] data = stub.file(paper.optString("file"));
            if (data == null) return new BackendStub.Reply(404, "text/plain", null);
            if (!has(stub, "exam_downloads", uid, sort)) stub.add("exam_downloads", BackendStub.obj("uid", uid, "sort", sort));
            return new BackendStub.Reply(200, "application/zip", data);
        });
        // eid, actcode, uid: the licence server's check, which always refuses
        stub.route("/zlzs/v5/exam/valiedactcode", req -> BackendStub.error(403, "激活码无效"));
        // uid, sort, prices -> the URL of the order's pay page (text)
        stub.route("/zlzs/v5/exam/topay", req -> {
            JSONObject order = stub.add("exam_orders", BackendStub.obj("uid", req.param("uid"), "sort", req.param("sort"),
                    "prices", req.param("prices"), "state", "unpaid"));
            return BackendStub.Reply.text("http://iapp.example/zlzs/v5/exam/paypage?order=" + order.getString("id"));
        });
        // the pay page of an order: it stays unpaid
        stub.route("/zlzs/v5/exam/paypage", req -> new BackendStub.Reply(200, "text/html; charset=utf-8",
                "<html><body>订单未支付</body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    private static Object list(BackendStub stub, List<JSONObject> papers, BackendStub.Request req, int pageNo) throws JSONException {
        String uid = req.param("uid");
        List<JSONObject> out = new ArrayList<>();
        JSONArray page = BackendStub.page(papers, pageNo, req.intParam("limit", 10)).getJSONArray("list");
        for (int i = 0; i < page.length(); i++) {
            JSONObject p = new JSONObject(page.getJSONObject(i).toString());
            String sort = p.optString("sort");
            boolean mine = has(stub, "exam_paid", uid, sort) || has(stub, "exam_downloads", uid, sort);
            p.remove("file");
            out.add(BackendStub.put(p, "is_download", mine ? "1" : "0"));
        }
        return out;
    }

    private static boolean has(BackendStub stub, String kind, String uid, String sort) {
        for (JSONObject r : stub.where(kind, "uid", uid)) {
            if (r.optString("sort").equals(sort)) return true;
        }
        return false;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
