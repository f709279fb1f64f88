/*
 * Holds one strategy entry's detail as public fields with empty or zero defaults.
 * StrategyDetailParser fills them from the response's "info" object, storing ctime in
 * milliseconds. toString uses the same semicolon-prefixed key=value layout as the news detail.
 */
package com.zendalia.data.content.raw.strategy;

/**
 * 攻略详情
 */
public class HjStrategyDetail {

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

	public HjStrategyDetail() {

	}

	/**
	 * Format: ;title=$title;ctime=$ctime;content=$content;author=$author;
	 * keywords=$keywords;vcount=$vcount
	 */
	@Override
	public String toString() {
		StringBuffer newsDetail = new StringBuffer();
		newsDetail.append(";title=" + title);
		newsDetail.append(";ctime=" + ctime);
		newsDetail.append(";content=" + content);
		newsDetail.append(";author=" + author);
		newsDetail.append(";keywords=" + keywords);
		newsDetail.append(";vcount=" + vcount);
		// The text starts with ";title=" and ends with the view count, with no trailing separator.
		return new String(newsDetail);
	}

}
