/*
 * Gets the list of the user's items from the cache filled at login or, when none is cached, from a
 * posted request. It then posts once per item for its download address and passes a record built
 * from the reply to AppConfig. A failed or non-200 reply ends the run at the list step but skips
 * just that item inside the loop; a JSON error ends the whole run.
 */
package com.telreza.basic.android.util;

import com.telreza.basic.android.ZlzsApplication;
import com.telreza.basic.android.apps.download.bean.DownloadDocument;
import com.telreza.basic.android.apps.download.parser.DownloadParser;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.core.AppConfig;
import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 用户首次登录后的数据下载：取出登录时得到的用户的文献和离线数据（没有时向服务器取），逐项取下载地址交给下载管理。
 * 在后台线程里调用，请求在调用的线程上完成
 */
public class DataLoader {
	private static final String DOCUMENTS_URL = "http://api.example/app/v6/applica/getlitedetial";
	private static final String DOWNLOAD_URL = "http://app.example/zlzs/v6/applica/download";

	@SuppressWarnings("unchecked")
	public void load() {
		String uid = UserSession.getUid(ZlzsApplication.appContext);
		if (uid == null) {
			return;
		}
		try {
			// remove, not get: the cached list is used once, and any later call asks the server.
			List<DownloadDocument> documents = (List<DownloadDocument>) AppState.DataCache.remove("down_load_documents");
			if (documents == null) {
				HttpParams params = new HttpParams();
				params.put("uid", uid);
				String data = dataOf(HttpRequest.post(DOCUMENTS_URL, params));
				if (data == null) {
					return;
				}
				documents = DownloadParser.parseList(data);
			}
			for (DownloadDocument document : documents) {
				HttpParams params = new HttpParams();
				params.put("uid", uid);
				params.put("type", String.valueOf(document.type));
				params.put("id", String.valueOf(document.id));
				String data = dataOf(HttpRequest.post(DOWNLOAD_URL, params));
				if (data != null) {
					// The reply's data must be a JSON object with a url field; a missing field
					// throws and stops the remaining items.
					AppConfig.getInstance().addDownload(document.toRecord(new JSONObject(data).getString("url")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 返回成功时的 data，失败时为空 */
	private static String dataOf(String response) throws JSONException {
		// An empty response counts as a failed request; otherwise only code 200 yields data.
		if (response.length() == 0) {
			return null;
		}
		RequestError result = ResponseParser.parse(response);
		return result.code == 200 ? result.data : null;
	}
}
