/*
 * Carries one parsed page of strategy list entries: the server's total count as an int, whether
 * more pages exist, and the entries. The entry list starts empty and StrategyListParser appends to
 * it.
 */
package com.zendalia.data.content.raw.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略返回列表
 */
public class StrategyListResult {

	/**
	 * 是否还有更多
	 */
	public boolean hasMore = false;

	/**
	 * 数据总数
	 */
	public int totalCount = 0;

	/**
	 * 数据项
	 */
	public List<HjStrategyListItem> items = new ArrayList<HjStrategyListItem>();

	public StrategyListResult() {
		super();
	}

	/**
	 * Format: itemListInfo代表的是List<HjStrategyListItem>
	 * totalCount=$totalCount;hasMore=$hasMore;$itemListInfo
	 */
	@Override
	public String toString() {
		StringBuffer listResult = new StringBuffer();
		listResult.append("totalCount=" + totalCount + ";");
		// No separator follows hasMore, so the first item's opening bracket comes straight after
		// it.
		listResult.append("hasMore=" + hasMore);
		for (HjStrategyListItem listItem : items) {
			listResult.append(listItem.toString());
		}
		return new String(listResult);
	}

}
