/*
 * One page of topics for the type passed to newInstance. putParams sends that type, parse reads
 * the JSON array into TopicBean objects, and TopicListAdapter shows the title, the comment count
 * with the content, and the first image. The host must be TopicActivity, whose display mode sets
 * the adapter's starting image mode. Clicking a row opens TopicDetailActivity with the topic's
 * tid.
 */
package com.telreza.basic.android.apps.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.luntan.fragment.ForumListFragment;
import com.telreza.basic.android.apps.news.activity.TopicActivity;
import com.telreza.basic.android.apps.news.activity.TopicDetailActivity;
import com.telreza.basic.android.apps.news.bean.ImageBean;
import com.telreza.basic.android.apps.news.bean.TopicBean;
import com.telreza.basic.android.util.ActivityUtils;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 医学话题的一页（type：new 最新，hot 评论最多，looking 最近有人评论）：标题、内容、评论数和第一张图；
 * 点击打开话题
 */
public class TopicListFragment extends ForumListFragment<TopicBean> {

	public static TopicListFragment newInstance(String type) {
		TopicListFragment fragment = new TopicListFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each page starts its own request as soon as its activity is created.
		loadData();
	}

	/** 0 显示原图，1 显示缩略图 */
	public void setImageMode(int mode) {
		// Before the adapter exists the mode is dropped, and a later adapter takes TopicActivity's
		// display mode instead.
		if (adapter != null) {
			((TopicListAdapter) adapter).imageMode = mode;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new TopicListAdapter(getActivity(), items, ((TopicActivity) getActivity()).getDisplayMode());
	}

	@Override
	protected String url() {
		return "http://api.clinic.example/zlzs/v5/topic/list";
	}

	@Override
	protected void putParams(HttpParams params) {
		// Reads the type stored by newInstance; TopicPagerAdapter puts "new", "hot" or "looking"
		// there.
		params.put("type", getArguments().getString("type"));
	}

	@Override
	protected List<TopicBean> parse(String data) throws JSONException {
		List<TopicBean> topics = new ArrayList<TopicBean>();
		// The reply body must be a bare JSON array. A missing key in an element gives an empty
		// string, while an element that is not an object throws JSONException.
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			TopicBean topic = new TopicBean();
			topic.tid = obj.optString("tid");
			topic.title = obj.optString("title");
			topic.content = obj.optString("content");
			topic.commentCount = obj.optString("cnt_comment");
			topic.addTime = obj.optString("addtime");
			JSONArray images = obj.optJSONArray("images");
			// A missing images key ends this loop at once and leaves the topic's list empty.
			for (int j = 0; images != null && j < images.length(); j++) {
				ImageBean image = new ImageBean();
				image.imageUrl = images.getJSONObject(j).optString("original");
				image.thumbUrl = images.getJSONObject(j).optString("thumb");
				topic.images.add(image);
			}
			topics.add(topic);
		}
		return topics;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Any item that is not a TopicBean is ignored.
		if (item instanceof TopicBean) {
			startActivity(new Intent(getActivity(), TopicDetailActivity.class).putExtra("tid", ((TopicBean) item).tid));
			ActivityUtils.slideIn(getActivity());
		}
	}

	/** 话题的行：标题，内容和评论数，第一张图按模式取原图或缩略图 */
	static final class TopicListAdapter extends TwoLineAdapter<TopicBean> {
		private final ImageLoader imageLoader;
		int imageMode;

		TopicListAdapter(Activity activity, List<TopicBean> topics, int imageMode) {
			super(activity, topics);
			this.imageMode = imageMode;
			// Uses the loader registered under "img_big", obtained with the application context.
			imageLoader = ImageLoaderManager.getInstance(activity.getApplicationContext()).getImageLoader("img_big");
		}

		@Override
		protected CharSequence title(TopicBean topic) {
			return topic.title;
		}

		@Override
		protected CharSequence detail(TopicBean topic) {
			// Fills the count into the topic_comment_count string, then adds two spaces and the
			// content.
			return context.getString(R.string.topic_comment_count, topic.commentCount) + "  " + topic.content;
		}

		@Override
		protected void showImage(ImageView view, TopicBean topic) {
			// A topic with no images hides the view, so a recycled row drops its old picture.
			// Otherwise mode 0 loads the original and any other value loads the thumbnail, with a
			// default picture shown meanwhile.
			if (topic.images.isEmpty()) {
				view.setVisibility(View.GONE);
			} else {
				ImageBean first = topic.images.get(0);
				view.setVisibility(View.VISIBLE);
				imageLoader.display(view, imageMode == 0 ? first.imageUrl : first.thumbUrl, R.drawable.ic_default_img_big);
			}
		}
	}
}
