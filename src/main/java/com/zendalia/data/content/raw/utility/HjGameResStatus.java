/*
 * Holds three counters that all start at zero and prints them as semicolon-prefixed key=value
 * pairs, for example ";strategy_cnt=0;video_cnt=0;news_cnt=0" for a fresh instance.
 */
package com.zendalia.data.content.raw.utility;

public class HjGameResStatus {
	public int strategy_cnt; // 攻略数目
	public int video_cnt; // 视频资讯数目
	public int news_cnt; // 文章资讯数目

	public HjGameResStatus() {
		strategy_cnt = 0;
		video_cnt = 0;
		news_cnt = 0;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(";strategy_cnt=" + strategy_cnt)
				.append(";video_cnt=" + video_cnt)
				.append(";news_cnt=" + news_cnt);
		return new String(sb);
	}
}
