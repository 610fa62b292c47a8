/*
 * Requests one article's full content and turns the JSON reply into a NewsContentItem.
 * handleResponse sets only the fields whose keys appear in the reply. It reshapes the content's
 * whitespace before decoding it with StringTools.Decode and copies the "img" array into a String
 * array. Each call replaces the item held in nc with a new one.
 */
package com.telreza.basic.android.logic.home;

import android.os.Handler;
import android.util.Log;

import com.telreza.basic.android.logic.model.home.NewsContentItem;
import com.telreza.basic.android.service.json.HomeDetailRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.telreza.basic.android.util.StringTools;

public class HomeDetailLogic {
	private static HomeDetailLogic instance = null;

	NewsContentItem nc;

	public static HomeDetailLogic getInstance() {
		if (instance == null)
			instance = new HomeDetailLogic();
		return instance;
	}

	public void sendNewsContentRequest(String id,String lastId, Handler handler) {
		String url = "http://m.newsportal.example/open/index.php?controller=news&action=mynews&category_id=38&akey=YOUR_APP_KEY&news_id="+id+"&skey=YOUR_SECRET_KEY&lastall="+lastId;
		HomeDetailRequest hd = new HomeDetailRequest(url);
		hd.setHandler(handler);
		hd.getJSONResponse();
	}

	/**
	 * Returns an empty NewsContentItem when result is not a JSONObject; the handler argument is
	 * not read.
	 */
	public NewsContentItem handleResponse(Object result, Handler handler) {

		nc = new NewsContentItem();
		if (result instanceof JSONObject) {
			JSONObject json = (JSONObject) result;
			if (json.has("news_id")) {
				nc.setNews_id(json.optString("news_id"));
			}
			if (json.has("title")) {
				nc.setTitle(json.optString("title"));
			}
			if (json.has("author")) {
				nc.setAuthor(json.optString("author"));
			}
			if (json.has("content")) {
				Log.d("++++++++999999999999",json.optString("content"));
				// Order matters: runs of four tabs are removed before the remaining tab pairs
				// become four spaces. For example, six tabs then "A" becomes two tabs then "A",
				// then four spaces then "A", and the prefix below makes eight spaces. Removing
				// "\r" leaves bare "\n" line ends.
				String aa = json.optString("content").replace("\t\t\t\t", "");
				aa = aa.replace("\r", "");
				aa = aa.replace("\t\t", "    ");
				aa = "    "+aa;
				nc.setContent(StringTools.Decode(aa));
			}
			if (json.has("post_time")) {
				nc.setPost_time((json.optString("post_time")));
			}
			if (json.has("img")) {
				JSONArray jsonArray = null;
				try {
					// If "img" is not an array, the exception is printed and no images are set.
					jsonArray = json.getJSONArray("img");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonArray != null) {
					// A slot whose entry fails getString stays null.
					String[] url = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							url[i] = jsonArray.getString(i);
							Log.e("@@@@@@@@@", jsonArray.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					nc.setImg(url);
				}
			}
			if (json.has("pagemore")) {
				nc.setPagemore(json.optString("pagemore"));
			}
			Log.d("++++++++++++",nc.getNews_id()+nc.getContent());
		}
		return nc;
	}
}
