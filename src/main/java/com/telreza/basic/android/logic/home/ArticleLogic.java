/*
 * Builds the article-list request for a category and page, parses the JSON reply into ArticleItem
 * objects, and posts them to a Handler. It also tracks which articles have been read. A single
 * lazily created instance remembers the last category id, which handleResponse copies into every
 * item, so sendCategoryRequest should run before the matching reply is handled. The read set is
 * loaded from ArticleDBHelper when the instance is built and reloaded after each new id is stored.
 */
package com.telreza.basic.android.logic.home;

import android.os.Handler;
import android.util.Log;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.home.ArticleItem;
import com.telreza.basic.android.service.json.ArticleRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class ArticleLogic {

	private static ArticleLogic instance = null;

	private Handler listHandler = null;

	/**
	 * Read by getLen and getArticleItem and cleared by upDate; handleResponse fills a local list
	 * instead.
	 */
	private Vector<ArticleItem> list = new Vector<ArticleItem>(5, 5);
	/**
	 * Kept as the reply's text and parsed only in getTotal.
	 */
	private String totalNum = "0";
	/**
	 * Static map of read article ids used as a set, with every value "1".
	 */
	public static HashMap<String, String> readlist = new HashMap<String, String>();
	private String cateId;
	private ArticleDBHelper listDB = new ArticleDBHelper();
	private ArticleLogic(){
		readlist = listDB.getAllList();
	}

	public static ArticleLogic getInstance(){
		if (instance == null)
			instance = new ArticleLogic();
		return instance;
	}
	
	public void registerHandler(Handler listHandler) {
		this.listHandler = listHandler;
	}

	public void sendCategoryRequest(String categoryId, String page, String type, Handler handler, String id) {
		cateId = categoryId;
		// categoryId, page and id are appended to the query string as given, without URL encoding.
		String url = "http://m.newsportal.example/open/index.php?controller=news&action=list&category_id=" + categoryId + "&page="+page+"&akey=YOUR_APP_KEY&skey=YOUR_SECRET_KEY&news_id="+id;
		if("1".equals(type)) {
			url += "&type=1";
		}
		ArticleRequest cr = new ArticleRequest(url);
		cr.setHandler(handler);
		cr.getJSONResponse();
	}
	
	public void handleResponse(Object result, Handler listHandler) {
		Vector<ArticleItem> list = new Vector<ArticleItem>(5, 5);
		if (result instanceof JSONObject) {
			JSONObject json = (JSONObject) result;
			if (json.has("total_news_number")) {
				totalNum = json.optString("total_news_number");
			}
			if (json.has("news")) {
				JSONObject post = null;
				JSONArray nameArray = null;
				post = json.optJSONObject("news");
				// The "news" value is a JSON object keyed by names, so its names array drives the
				// loop; entry i is looked up by the i-th name.
				nameArray = post.names();
				ArticleItem ai = null;
				for (int i = 0; i < post.length(); i++) {
					JSONObject temp = post.optJSONObject(nameArray.optString(i));
					 Log.e("temp  ",""+temp);
					ai = new ArticleItem();
					 ai.cateId=cateId;
					 ai.id = temp.optString("new_id");
					 ai.name = temp.optString("title");
					 ai.author = temp.optString("author");
					 ai.short_content = temp.optString("short_content");
					 ai.clicks = temp.optString("click");
					 String time = temp.optString("post_time");
					 ai.post_time =getTime(time) ;
					list.add(ai);
				}
			}
		}
		// Both messages go out in this order even when result is not a JSONObject: first 311 with
		// the possibly empty list, then 401 with the total text. That total keeps its previous
		// value if the reply has no total.
		listHandler.sendMessage(listHandler.obtainMessage(311, list));
		listHandler.sendMessage(listHandler.obtainMessage(401, totalNum));
	}
	
	public int getLen(){
		return list.size();
	}
	
	public ArticleItem getArticleItem(int index){
		return list.elementAt(index);
	}
	
	/**
	 * Parses the server time with LogicFace.parseDate and reformats it as year-month-day
	 * hours:minutes.
	 */
	public String getTime(String timecha) {
		LogicFace logicFace = LogicFace.getInstance();
		Date date = logicFace.parseDate(timecha);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}

	public int getTotal() {
		// Throws NumberFormatException if the stored total is not plain integer text.
		return Integer.parseInt(totalNum);
	}
	/**
	 * Clears the list and total before a fresh load and sets the shared page size to 10.
	 */
	public void upDate() {
		list.removeAllElements();
		totalNum = "0";
		FusionField.LISTPAGE_PERNUM = 10;
	}
	/**
	 * Only an unseen id is inserted, so repeat reads add no rows; the whole map is then reloaded
	 * from the database.
	 */
	public void readNews(String id) {
		if(!readlist.containsKey(id)) {
			listDB.addTODB(id);
			readlist = listDB.getAllList();
		}
		
	}
	
}
