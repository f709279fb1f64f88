/*
 * Turns a news list response body into a NewsListResult. It returns null when the body is empty,
 * is not JSON, lacks total_cnt, or fails while has_more, list or an element is read. Each element
 * of "list" goes through parseListItem, and entries whose fields cannot be read are dropped.
 */
package com.zendalia.data.content.raw.news;

import android.text.TextUtils;

import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewsListParser extends ResponseParser<NewsListResult> {

	private static HjNewsListItem parseListItem(JSONObject responseJson) {
		HjNewsListItem listItem = new HjNewsListItem();
		try {
			listItem.id = responseJson.getString("news_id");
			listItem.title = responseJson.getString("title");
			// Converts seconds to milliseconds, for example 1500000000 becomes 1500000000000.
			listItem.ctime = responseJson.getLong("ctime") * 1000;
			listItem.author = responseJson.getString("author");
			listItem.keywords = responseJson.getString("key_words");
			listItem.vcount = responseJson.getInt("v_cnt");
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null makes the caller skip this entry instead of keeping one with partial
			// fields.
			listItem = null;
		}
		return listItem;
	}

	@Override
	public NewsListResult parseResponse(HttpResponse response) {
		NewsListResult newsListResult = null;
		String responseText = Utils.responseToString(response);
		if (!TextUtils.isEmpty(responseText)) {
			try {
				JSONObject responseJson = new JSONObject(responseText);
				if (responseJson.has("total_cnt")) {
					// only handed out once fully parsed
					NewsListResult parsedResult = new NewsListResult();
					parsedResult.totalCount = responseJson
							.getLong("total_cnt");
					// When total_cnt is 0 or less, has_more and list are never read. The result
					// then has hasMore false and no items.
					if (parsedResult.totalCount > 0) {
						int has_more = responseJson.getInt("has_more");
						// Only the value 1 means more pages exist; 0 or any other number means
						// there are none.
						if (has_more == 1) {
							parsedResult.hasMore = true;
						} else {
							parsedResult.hasMore = false;
						}
						JSONArray listJson = responseJson.getJSONArray("list");
						for (int i = 0, size = listJson.length(); i < size; i++) {
							JSONObject itemJson = listJson.getJSONObject(i);
							HjNewsListItem listItem = parseListItem(itemJson);
							if (listItem != null) {
								parsedResult.items.add(listItem);
							}
						}
					}
					newsListResult = parsedResult;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newsListResult;
	}

}
