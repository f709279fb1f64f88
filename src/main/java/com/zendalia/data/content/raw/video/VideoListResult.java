/*
 * Collects one parsed list page: the server's total, whether more pages follow, and the items.
 * toString appends each item's own toString with no separator between items.
 */
package com.zendalia.data.content.raw.video;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoListResult {

	public boolean hasMore = false;
	public long totalCount = 0;
	public List<HjVideoListItem> items = new ArrayList<HjVideoListItem>();

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("totalCount=" + totalCount + ";hasMore=" + hasMore);
		Iterator<HjVideoListItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			sb.append(iterator.next().toString());
		}
		return new String(sb);
	}
}
