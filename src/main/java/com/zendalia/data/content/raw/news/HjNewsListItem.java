/*
 * Holds the summary of one news list entry as public fields with empty or zero defaults.
 * NewsListParser builds one per element of the response's "list" array, and toString renders it
 * inside square brackets.
 */
package com.zendalia.data.content.raw.news;

/**
 * 资讯简要信息
 */
public class HjNewsListItem {

	/**
	 * 资讯id
	 */
	public String id = "";

	/**
	 * 标题
	 */
	public String title = "";

	/**
	 * 发布时间戳
	 */
	public long ctime = 0;

	/**
	 * 作者
	 */
	public String author = "";

	/**
	 * 浏览数
	 */
	public int vcount = 0;
	/**
	 * 关键字
	 */
	public String keywords = "";

	public HjNewsListItem() {
		super();
	}

	/**
	 * Format:
	 * [newsId=$newsId;newsTitle=$newsTitle;ctime=$ctime;author=$author
	 * ;vcount=$vcount;keywords=$keywords]
	 */
	@Override
	public String toString() {
		StringBuffer listItem = new StringBuffer("[");
		listItem.append("newsId=" + id + ";");
		listItem.append("newsTitle=" + title + ";");
		listItem.append("ctime=" + ctime + ";");
		listItem.append("author=" + author + ";");
		listItem.append("vcount=" + vcount + ";");
		// The last pair closes the bracket instead of adding a semicolon.
		listItem.append("keywords=" + keywords + "]");
		return listItem.toString();
	}

}
