package com.telreza.basic.android.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.ArticleItem;

import java.util.List;

/**
 * 文档的文章列表，每行一个标题
 */
public class ArticleListAdapter extends BaseAdapter {
	private final Context context;
	private final List<ArticleItem> articles;

	public ArticleListAdapter(Context context, List<ArticleItem> articles) {
		this.context = context;
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public ArticleItem getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_document_text_item, parent, false);
		}
		((TextView) convertView).setText(articles.get(position).title);
		return convertView;
	}
}
