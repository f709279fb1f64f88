/*
 * Carries one parsed latest page: total count, whether more pages exist, and the items that
 * parsed.
 */
package com.zendalia.data.content.raw.latestdata;

import java.util.ArrayList;
import java.util.List;

public class HjLatestDataListResult {
	public boolean hasMore = false;
	public int totalCount = 0;
	public List<HjLatestDataListItem> items = new ArrayList<HjLatestDataListItem>();

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Items are appended with no separator, e.g. totalCount=1;hasMore=false[dataId=a;...].
		buffer.append("totalCount=" + totalCount + ";hasMore=" + hasMore);
		for (HjLatestDataListItem item : items) {
			buffer.append(item.toString());
		}
		return new String(buffer);
	}
}
