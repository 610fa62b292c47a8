package com.telreza.stub;

/*
 * The home screen's new-content check (CheckNewService), on BackendStub's records: what came since the
 * app's last check (cases by date; the user's notices and private messages by date, date in seconds),
 * and what a family doctor has waiting now (pending orders, open questions with no doctor's answer).
 */

import java.util.List;
import org.json.JSONObject;

public final class HomeApi {

    private HomeApi() {
    }

    public static void install(BackendStub stub) {
        // uid (empty when logged out), time (the last check's answer, 0 at first)
        //   -> data: {time, cases, notices, letters, orders, questions}
        stub.route("/zlzs/v6/other/checknew", req -> {
            long since = Long.parseLong(PageApi.empty(req.param("time")) ? "0" : req.param("time"));
            String uid = req.param("uid");
            int notices = 0, letters = 0, orders = 0, questions = 0;
            if (!PageApi.empty(uid)) {
                notices = newer(stub.where("notices", "uid", uid), since);
                letters = newer(stub.where("messages", "to", uid), since);
                for (JSONObject o : stub.where("fdoctor_orders", "uid", uid)) {
                    if ("1".equals(o.optString("type"))) orders++;
                }
                for (JSONObject q : stub.where("questions", "uid", uid)) {
                    if (!"1".equals(q.optString("status")) && !AppsApi.answered(stub, q)) questions++;
                }
            }
            List<JSONObject> cases = stub.records("cases");
            int newCases;
            synchronized (cases) {
                newCases = newer(cases, since);
            }
            return BackendStub.obj("time", String.valueOf(System.currentTimeMillis() / 1000), "cases", newCases,
                    "notices", notices, "letters", letters, "orders", orders, "questions", questions);
        });
    }

    private static int newer(List<JSONObject> records, long since) {
        int n = 0;
        for (JSONObject r : records) {
            if (r.optLong("date") > since) n++;
        }
        return n;
    }
}
