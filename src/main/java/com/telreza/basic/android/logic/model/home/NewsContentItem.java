/*
 * Plain data holder for one page of a news article, filled through setters; author and post time
 * can be set here but not read back.
 */
package com.telreza.basic.android.logic.model.home;

/**
 * 门户新闻正文：标题、作者、时间、正文、图集地址，pagemore为"下一页"的参数（无下一页时为空）
 */
public class NewsContentItem {
	/**
	 * Every string starts empty and img starts as an empty array, so the getters return non-null
	 * values unless a setter is given null.
	 */
	private String news_id = "";
	private String title = "";
	private String author = "";
	private String post_time = "";
	private String content = "";
	private String pagemore = "";
	private String[] img = new String[0];

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPagemore() {
		return pagemore;
	}

	public void setPagemore(String pagemore) {
		this.pagemore = pagemore;
	}

	public String[] getImg() {
		return img;
	}

	public void setImg(String[] img) {
		this.img = img;
	}
}
