/*
 * Plain data holder for a video's title, time, author and play URLs. Fields start empty or zero,
 * and the URL list starts as an empty list.
 */
package com.zendalia.data.content.raw.video;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情
 */
public class HjVideoDetail {

	public String title = "";
	public long ctime = 0;
	public String author = "";
	public List<HjVideoUrlInfo> urlList = new ArrayList<HjVideoUrlInfo>();

	/**
	 * 一个播放地址及其平台类型
	 */
	public static class HjVideoUrlInfo {
		public String url = "";
		public int platformType = 0;
	}
}
