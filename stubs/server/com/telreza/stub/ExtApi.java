package com.telreza.stub;

/*
 * Stands in for the app's "ext" endpoints (api.example/zlzs/v6/ext/...): the recommended-apps list
 * of the settings screen (UmengAppListActivity), paged from the stub's "apps" records.
 */

import java.util.List;
import org.json.JSONObject;

public final class ExtApi {

    private ExtApi() {
    }

    public static void install(BackendStub stub) {
        // page, limit -> data: [{id, title, describle, imgurl, linkurl}, ...] (the page's records)
        stub.route("/zlzs/v6/ext/applist", req -> {
            List<JSONObject> apps = stub.records("apps");
            return BackendStub.page(apps, req.intParam("page", 1), req.intParam("limit", 20)).get("list");
        });
    }
}
