/*
 * Carries one parsed page of news list entries: the server's total count, whether more pages
 * exist, and the entries. The entry list starts empty and NewsListParser appends to it.
 */
package com.zendalia.data.content.raw.news;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表回调的结果集
 */
public class NewsListResult {

	/**
	 * 是否还有更多
	 */
	public boolean hasMore = false;

	/**
	 * 数据总数
	 */
	public long totalCount = 0;

	/**
	 * 数据子项
	 */
	public List<HjNewsListItem> items = new ArrayList<HjNewsListItem>();

	public NewsListResult() {
		super();
	}

	/**
	 * Format: itemListInfo代表的是List<HjNewsListitem>
	 * totalCount=$totalCount;hasMore=$hasMore;$itemListInfo
	 */
	@Override
	public String toString() {
		StringBuffer listResult = new StringBuffer();
		listResult.append("totalCount=" + totalCount + ";");
		// No separator follows hasMore, so the first item's opening bracket comes straight after
		// it.
		listResult.append("hasMore=" + hasMore);
		for (HjNewsListItem listItem : items) {
			listResult.append(listItem.toString());
		}
		return new String(listResult);
	}

}
