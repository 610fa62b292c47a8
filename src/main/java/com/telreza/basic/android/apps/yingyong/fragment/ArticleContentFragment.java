/*
 * Shows one article of a document inside DocumentArticleContentActivity, which it must be hosted
 * by or the cast fails. The activity turns the page position stored in the arguments into an
 * article id, and the text is read through the activity's open database with getContent and then
 * formatted. The publish time shown comes from the activity, so every article page shows the same
 * time.
 */
package com.telreza.basic.android.apps.yingyong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.activity.DocumentArticleContentActivity;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.ContentTextFormatter;
import com.telreza.basic.android.util.DateUtils;

/**
 * 文档的一篇文章：发布时间和正文，正文从所在页面打开的数据库读取
 */
public class ArticleContentFragment extends Fragment {

	/**
	 * Only the position is stored, in the arguments, so a fragment recreated by the system can
	 * find its article again.
	 */
	public static ArticleContentFragment newInstance(int position) {
		ArticleContentFragment fragment = new ArticleContentFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DocumentArticleContentActivity activity = (DocumentArticleContentActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_yingyong_article_content, container, false);
		// The id is passed to getContent as a string and matched against the fid column.
		int id = activity.getItemId(getArguments().getInt("position"));
		TextView timeView = (TextView) view.findViewById(R.id.fragment_yingyong_article_tv_time);
		TextView contentView = (TextView) view.findViewById(R.id.fragment_yingyong_article_tv_content);
		timeView.setText(getString(R.string.yingyong_document_publish_time) + DateUtils.formatDate(activity.getTime()));
		// Text size follows the app-wide setting read by AppUtils.
		contentView.setTextSize(AppUtils.getTextSize(activity));
		contentView.setText(ContentTextFormatter.format(activity.getDbHelper().getContent(String.valueOf(id))));
		return view;
	}
}
