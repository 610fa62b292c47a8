package com.telreza.stub;

/*
 * The document and data-set download endpoints (DataSetDownloadActivity, DocumentDownloadActivity and
 * their fragments), on BackendStub's records:
 *   datasets       {id, type, title, description, size, price, version, url}   (offline data sets)
 *   documents      {id, fid, title, description, iconUrl, time, docType, size, price, url}
 *   purchases      {uid, target}           (what a user paid for, e.g. "document:3")
 * url is where the file lies: a file the caller put in the stub (putFile). Prices are in beans, the
 * balance that the bean screens show (AppsApi's bean_journal): a priced download spends them once,
 * as a journal entry, and is refused when the balance falls short. Buying beans is billing, which
 * answers unpaid: only a test's own bean_journal record adds beans.
 */

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public final class DownloadApi {

    private DownloadApi() {
    }

    public static void install(BackendStub stub) {
        // uid -> data: [{id, type, title, description, size, price, version, bought}, ...]
        stub.route("app.example/zlzs/v6/applica/datalist", req -> listed(stub, req.param("uid"), "dataset", stub.records("datasets")));
        // fid, page, limit, uid -> data: {total, page, list: [document, ...]}
        stub.route("app.example/zlzs/v6/applica/doclist", req -> {
            List<JSONObject> docs = stub.where("documents", "fid", String.valueOf(req.param("fid")));
            return page(stub, req, docs);
        });
        // kw, page, limit, uid -> the documents whose title or description holds kw, paged
        stub.route("app.example/zlzs/v6/applica/docsearch", req -> {
            String kw = req.param("kw");
            if (kw == null || kw.trim().isEmpty()) return BackendStub.error(400, "请输入关键词");
            return page(stub, req, BackendStub.search(stub.records("documents"), kw, "title", "description"));
        });
        // uid, type (8 a document, else a data set), id -> data: {url, beans (left)}; spends the price once
        stub.route("app.example/zlzs/v6/applica/download", req -> {
            String uid = req.param("uid"), id = req.param("id");
            if (uid == null || uid.isEmpty()) return BackendStub.error(401, "请先登录");
            boolean doc = "8".equals(req.param("type"));
            JSONObject item = stub.find(doc ? "documents" : "datasets", "id", String.valueOf(id));
            if (item == null) return BackendStub.error(404, "资源不存在");
            if (item.optString("url", "").isEmpty()) return BackendStub.error(404, "文件不存在");
            String target = (doc ? "document:" : "dataset:") + item.optString("id");
            synchronized (DownloadApi.class) {
                int price = item.optInt("price", 0);
                long beans = AppsApi.balance(stub, uid);
                if (price > 0 && !bought(stub, uid, target)) {
                    if (beans < price) return BackendStub.error(402, "爱医豆不足，请先获取爱医豆");
                    beans -= price;
                    stub.add("bean_journal", BackendStub.obj("uid", uid, "beans", -price, "des", "下载" + item.optString("title"),
                            "time", String.valueOf(System.currentTimeMillis() / 1000)));
                    stub.add("purchases", BackendStub.obj("uid", uid, "target", target));
                }
                return BackendStub.obj("url", item.optString("url"), "beans", beans);
            }
        });
    }

    /** What uid paid for, as the lists show it (without url, bought = 1). */
    static List<JSONObject> owned(BackendStub stub, String uid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : stub.where("purchases", "uid", String.valueOf(uid))) {
            String[] target = p.optString("target").split(":", 2);
            JSONObject item = stub.find("document".equals(target[0]) ? "documents" : "datasets", "id", target[target.length - 1]);
            if (item != null) out.addAll(listed(stub, uid, target[0], List.of(item)));
        }
        return out;
    }

    private static boolean bought(BackendStub stub, String uid, String target) {
        for (JSONObject p : stub.where("purchases", "uid", uid)) {
            if (target.equals(p.optString("target"))) return true;
        }
        return false;
    }

    private static JSONObject page(BackendStub stub, BackendStub.Request req, List<JSONObject> docs) throws Exception {
        JSONObject page = BackendStub.page(docs, req.intParam("page", 1), req.intParam("limit", 20));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < page.optJSONArray("list").length(); i++) list.add(page.optJSONArray("list").optJSONObject(i));
        return BackendStub.put(page, "list", listed(stub, req.param("uid"), "document", list));
    }

    /** Copies without the file's url, with bought = 1 where the user paid for it already. */
    private static List<JSONObject> listed(BackendStub stub, String uid, String kind, List<JSONObject> items) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : new ArrayList<>(items)) {
            JSONObject copy = new JSONObject(item.toString());
            copy.remove("url");
            BackendStub.put(copy, "bought", uid != null && bought(stub, uid, kind + ":" + item.optString("id")) ? 1 : 0);
            out.add(copy);
        }
        return out;
    }
}
