/*
 * Plain data holder for one video in a list; every field defaults to empty or zero.
 */
package com.zendalia.data.content.raw.video;

/**
 * 视频简要信息
 */
public class HjVideoListItem {

	public String id = "";
	public String title = "";
	public String previewUrl = "";
	public long ctime = 0;
	public String keywords = "";
	public int vcount = 0;
}
