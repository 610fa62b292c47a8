package com.telreza.stub;

/*
 * Stands in for the drug screens' endpoint (api.example/v6/other/feedback/): the error reports, "where
 * to buy" requests and drug submissions that MedicateDebugActivity sends, each stored as a
 * "feedback" record {id, uid, username, type, content, contact, mid, itemname}.
 */

import org.json.JSONObject;

public final class DrugApi {

    private DrugApi() {
    }

    public static void install(BackendStub stub) {
        // uid, username, type (2 correction, 3 where to buy, 4 submission), content, contact; mid and itemname for 2 and 3
        stub.route("/v6/other/feedback", req -> {
            String uid = req.param("uid"), content = req.param("content");
            if (uid == null || uid.isEmpty()) return BackendStub.error(401, "请先登录");
            if (content == null || content.trim().isEmpty()) return BackendStub.error(400, "内容不能为空");
            JSONObject report = stub.add("feedback", BackendStub.obj("uid", uid, "username", req.param("username"),
                    "type", req.param("type"), "content", content, "contact", req.param("contact"),
                    "mid", req.param("mid"), "itemname", req.param("itemname")));
            return report.getString("id");
        });
    }
}
