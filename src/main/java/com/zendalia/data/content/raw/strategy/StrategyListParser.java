/*
 * Turns a strategy list response body into a StrategyListResult. Only an empty body yields null.
 * For any other body the result is created first, so invalid JSON or a missing total_cnt returns a
 * result with totalCount 0 and no items, and a failure midway returns whatever was filled so far.
 */
package com.zendalia.data.content.raw.strategy;

import android.text.TextUtils;

import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StrategyListParser extends ResponseParser<StrategyListResult> {

	private HjStrategyListItem parseListItem(JSONObject responseJson) {

		HjStrategyListItem listItem = new HjStrategyListItem();
		try {
			listItem.id = responseJson.getString("strategy_id");
			listItem.title = responseJson.getString("title");
			// Converts seconds to milliseconds, for example 1500000000 becomes 1500000000000.
			listItem.ctime = responseJson.getLong("ctime") * 1000;
			listItem.author = responseJson.getString("author");
			listItem.keywords = responseJson.getString("key_words");
			listItem.vcount = responseJson.getInt("v_cnt");
		} catch (JSONException e) {
			// Returning null makes the caller skip this entry instead of keeping one with partial
			// fields.
			listItem = null;
			e.printStackTrace();
		}
		return listItem;
	}

	@Override
	public StrategyListResult parseResponse(HttpResponse response) {
		StrategyListResult listResult = null;
		String responseText = Utils.responseToString(response);
		if (!TextUtils.isEmpty(responseText)) {
			listResult = new StrategyListResult();
			try {
				JSONObject jsonResponse = new JSONObject(responseText);
				listResult.totalCount = jsonResponse.getInt("total_cnt");
				// When total_cnt is 0 or less, has_more and list are never read, leaving hasMore
				// false and no items.
				if (listResult.totalCount > 0) {
					int has_more = jsonResponse.getInt("has_more");
					// Only the value 1 means more pages exist; any other number means there are
					// none.
					if (has_more == 1) {
						listResult.hasMore = true;
					} else {
						listResult.hasMore = false;
					}
					JSONArray jsonItems = jsonResponse.getJSONArray("list");
					for (int i = 0, size = jsonItems.length(); i < size; i++) {
						JSONObject jsonItem = jsonItems.getJSONObject(i);
						HjStrategyListItem item = parseListItem(jsonItem);

						if (item != null) {
							listResult.items.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listResult;
	}

}
