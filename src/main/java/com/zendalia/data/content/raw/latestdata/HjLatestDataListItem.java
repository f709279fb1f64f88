/*
 * Holds one entry of a latest content list as filled in by the strategy, news and video latest
 * parsers.
 */
package com.zendalia.data.content.raw.latestdata;

public class HjLatestDataListItem {
	public String id = "";
	public String title = "";
	public String imgUrl = "";
	/**
	 * The parsers store the JSON ctime times 1000 here.
	 */
	public long ctime = 0;
	public String author = "";
	public String pkgName = "";

	@Override
	public String toString() {
		String mString = "[dataId="
				+ id
				+ ";title="
				+ title
				+ ";image="
				+ imgUrl
				+ ";ctime="
				+ ctime
				+ ";author=" + author + ";pkgName=" + pkgName + "]";
		return mString;

	}

}
