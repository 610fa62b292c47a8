package com.telreza.stub;

/*
 * The news endpoints (MedicineTrendsNewsListActivity, MedicineTrendsNewsDetailActivity, DrugNewsListActivity,
 * DrugNewsDetailActivity, the topic pages of TopicActivity), on BackendStub's records:
 *   news        {id, sid, title, summary, content, img, addtime}   (medical news; sid = section)
 *   drug_news   {id, title, summary, content, img, addtime}        (drug-safety alerts)
 *   banners     {title, img, type, link, sort}                     (ads; sort = the slot, 2 = news detail)
 *   topics, topic_comments                                         (see ForumApi)
 * Lists are newest first (addtime, seconds), paged by page and limit.
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;

public final class NewsApi {

    private static final int RECOMMENDED = 5;

    private NewsApi() {
    }

    public static void install(BackendStub stub) {
        // a section's news: sid, page, limit
        stub.route("/zlzs/v6/med/getnews", req -> page(newest(stub.where("news", "sid", req.param("sid"))), req));
        // one news item with the newest others of its section: fid
        stub.route("/zlzs/v6/med/newshow", req -> {
            JSONObject news = stub.find("news", "id", req.param("fid"));
            if (news == null) return BackendStub.error(404, "资讯不存在");
            List<JSONObject> recommend = new ArrayList<>();
            for (JSONObject other : newest(stub.where("news", "sid", news.optString("sid")))) {
                if (recommend.size() < RECOMMENDED && !other.optString("id").equals(news.optString("id"))) {
                    recommend.add(BackendStub.obj("id", other.optString("id"), "title", other.optString("title")));
                }
            }
            return BackendStub.put(new JSONObject(news.toString()), "recommend", recommend);
        });
        // the news detail's ads: sort (slot), limit; a banner without a slot shows in every one
        stub.route("news.medapp.example/zlzs/v6/med/advertise", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : new ArrayList<>(stub.records("banners"))) {
                if (b.isNull("sort") || b.optString("sort").equals(req.param("sort"))) out.add(b);
            }
            return CaseApi.page(out, 1, req.intParam("limit", 0));
        });
        // drug-safety alerts: type (flash), page, limit
        stub.route("/zlzs/v6/safe/list", req -> page(newest(new ArrayList<>(stub.records("drug_news"))), req));
        // one alert: type, uid, id
        stub.route("/zlzs/v6/safe/show", req -> {
            JSONObject alert = stub.find("drug_news", "id", req.param("id"));
            return alert == null ? BackendStub.error(404, "药讯不存在") : alert;
        });
        // a topic page: type new (newest), hot (most comments) or looking (latest comment first), page, limit
        stub.route("/zlzs/v5/topic/list", req -> {
            List<JSONObject> topics = new ArrayList<>();
            for (JSONObject t : newest(new ArrayList<>(stub.records("topics")))) {
                List<JSONObject> comments = stub.where("topic_comments", "tid", t.optString("tid"));
                long last = 0;
                for (JSONObject c : comments) last = Math.max(last, c.optLong("addtime"));
                JSONObject row = new JSONObject(t.toString());
                BackendStub.put(row, "cnt_comment", String.valueOf(comments.size()));
                BackendStub.put(row, "lastcomment", last);
                topics.add(row);
            }
            if ("hot".equals(req.param("type"))) {
                topics.sort(Comparator.comparingInt((JSONObject t) -> Integer.parseInt(t.optString("cnt_comment"))).reversed());
            } else if ("looking".equals(req.param("type"))) {
                topics.removeIf(t -> t.optLong("lastcomment") == 0);
                topics.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("lastcomment")).reversed());
            }
            return page(topics, req);
        });
    }

    private static List<JSONObject> newest(List<JSONObject> records) {
        records.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("addtime")).thenComparingLong(r -> r.optLong("id")).reversed());
        return records;
    }

    private static List<JSONObject> page(List<JSONObject> all, BackendStub.Request req) {
        return CaseApi.page(all, req.intParam("page", 1), req.intParam("limit", 20));
    }
}
