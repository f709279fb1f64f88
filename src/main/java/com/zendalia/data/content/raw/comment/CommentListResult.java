/*
 * Holds one parsed comment page: the total count, whether more pages follow, and the items that
 * parsed.
 */
package com.zendalia.data.content.raw.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentListResult {
	public boolean hasMore = false;
	public long totalCount = 0;
	public List<HjCommentListItem> items = new ArrayList<HjCommentListItem>();
}
