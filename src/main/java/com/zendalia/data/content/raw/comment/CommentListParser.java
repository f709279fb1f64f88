/*
 * Turns a comment-list HTTP response into a CommentListResult. parseResponse reads the page-level
 * fields and hands each array entry to parseItem, which fills one HjCommentListItem. A malformed
 * entry is dropped without failing the page, but a malformed root makes the whole result null.
 */
package com.zendalia.data.content.raw.comment;

import android.text.TextUtils;

import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListParser extends ResponseParser<CommentListResult> {

	/**
	 * Returns null when any required key is missing or has the wrong type, so the caller skips
	 * that entry.
	 */
	private static HjCommentListItem parseItem(JSONObject obj) {
		HjCommentListItem item = null;
		item = new HjCommentListItem();
		try {
			item.id = obj.getString("comment_id");
			item.verifyResult = obj.getInt("visible");
			item.content = obj.getString("content");
			item.model = obj.getString("model");
			// server sends seconds, stored as milliseconds
			item.ctime = obj.getLong("ctime") * 1000;
			item.game_rating = obj.getInt("game_rating");
		} catch (JSONException e) {
			item = null;
			e.printStackTrace();
		}

		return item;
	}

	@Override
	public CommentListResult parseResponse(HttpResponse response) {
		CommentListResult res = null;
		String responseString = Utils.responseToString(response);
		if (!TextUtils.isEmpty(responseString)) {
			try {
				JSONObject root = new JSONObject(responseString);
				// Without total_cnt the response is treated as unparsable, and null is returned.
				if (root.has("total_cnt")) {
					CommentListResult parsed = new CommentListResult();
					parsed.totalCount = root.getLong("total_cnt");
					// A zero or negative count returns at once with hasMore false and no items, so
					// has_more and list are never read.
					if(parsed.totalCount <= 0){
						return parsed;
					}
					int has_more = root.getInt("has_more");
					parsed.hasMore = (has_more == 1);
					JSONArray array = root.getJSONArray("list");
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = array.getJSONObject(i);
						HjCommentListItem hjitem = parseItem(item);
						if (hjitem != null) {
							parsed.items.add(hjitem);
						}
					}
					res = parsed;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

}
