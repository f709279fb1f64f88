/*
 * Holds one news article's detail as public fields with empty or zero defaults. NewsDetailParser
 * fills them from the response's "info" object, storing ctime in milliseconds.
 */
package com.zendalia.data.content.raw.news;

/**
 * 资讯详情
 */
public class HjNewsDetail {

	/**
	 * 标题
	 */
	public String title = "";
	/**
	 * 发布时间
	 */
	public long ctime = 0;
	/**
	 * 正文
	 */
	public String content = "";
	/**
	 * 作者
	 */
	public String author = "";
	/**
	 * 关键字
	 */
	public String keywords = "";
	/**
	 * 浏览数
	 */
	public int vcount = 0;

	public HjNewsDetail() {
		super();
	}

	@Override
	public String toString() {
		// Every pair starts with a semicolon, so the text begins with ";title=" and has no
		// trailing separator.
		StringBuffer newsName = new StringBuffer();
		newsName.append(";title=" + title);
		newsName.append(";ctime=" + ctime);
		newsName.append(";content=" + content);
		newsName.append(";author=" + author);
		newsName.append(";keywords=" + keywords);
		newsName.append(";vcount=" + vcount);
		return new String(newsName);
	}

}
