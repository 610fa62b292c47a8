/*
 * Fetches the news category list and keeps it as CategoryItem objects for indexed access. A single
 * lazily created instance holds the handler and the list. sendCategoryRequest hands the registered
 * handler to a CategoryRequest, so registerHandler must come first. handleResponse takes the
 * reply, a JSONArray, and replaces the stored list with its parsed entries.
 */
package com.telreza.basic.android.logic.home;

import android.os.Handler;
import android.util.Log;

import com.telreza.basic.android.logic.model.home.CategoryItem;
import com.telreza.basic.android.service.json.CategoryRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

public class CategoryLogic {

	private static CategoryLogic instance = null;

	private Handler categoryHandler = null;

	private Vector<CategoryItem> list = new Vector<CategoryItem>(5, 5);
	
	private CategoryLogic(){}
	
	public static CategoryLogic getInstance(){
		if (instance == null)
			instance = new CategoryLogic();
		return instance;
	}
	
	public void registerHandler(Handler handler) {
		this.categoryHandler = handler;
	}
	
	/**
	 * Passes whatever handler is registered, which is null if registerHandler was never called.
	 */
	public void sendCategoryRequest() {
		String url = "http://m.newsportal.example/open/?controller=news&action=category&akey=YOUR_APP_KEY&skey=YOUR_SECRET_KEY&bigcat=0&type=0";
		CategoryRequest cr = new CategoryRequest(url);
		cr.setHandler(categoryHandler);
		cr.getJSONResponse();
	}

	/**
	 * Clears first so each reply replaces the list instead of appending to it. result must be a
	 * JSONArray, or the cast throws ClassCastException.
	 */
	public void handleResponse(Object result) {
		list.clear();
		JSONArray array = (JSONArray)result;
		Log.e("handleResponse ",array.toString());
		int length = array.length();
		JSONObject jsonTemp = null;
		for(int i = 0;i<length;i++) {
			jsonTemp = array.optJSONObject(i);
			CategoryItem ci = parseCategoryItem(jsonTemp);
			list.add(ci);
		}
	}

	/**
	 * Any missing key becomes an empty string through optString.
	 */
	private CategoryItem parseCategoryItem(JSONObject jsonTemp) {
		CategoryItem temp = new CategoryItem();
		temp.id = jsonTemp.optString("category_id");
		temp.name = jsonTemp.optString("name");
		temp.desc = jsonTemp.optString("description");
		temp.num = jsonTemp.optString("news_count");
		return temp;
	}
	
	public int getLen() {
		return list.size();
	}
	
	/**
	 * index must lie in 0 to getLen()-1.
	 */
	public CategoryItem getCategoryItem(int index) {
		return list.elementAt(index);
	}
}
