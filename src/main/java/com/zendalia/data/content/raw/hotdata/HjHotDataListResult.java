/*
 * Carries one parsed page: the server's total count, whether more pages exist, and the items that
 * parsed; the defaults describe an empty page with no more data.
 */
package com.zendalia.data.content.raw.hotdata;

import java.util.ArrayList;
import java.util.List;

public class HjHotDataListResult {
    public boolean hasMore = false;
    public int totalCount = 0;
    public List<HjHotDataListItem> items = new ArrayList<HjHotDataListItem>();

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Items follow with no separator, e.g.
        // totalCount=2;hasMore=true[dataId=a;...][dataId=b;...].
        buffer.append("totalCount=" + totalCount + ";hasMore="
                + hasMore);
        for (HjHotDataListItem item : items) {
            buffer.append(item.toString());
        }
        return new String(buffer);
    }
}
