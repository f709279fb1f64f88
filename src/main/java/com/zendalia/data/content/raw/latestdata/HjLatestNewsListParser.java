/*
 * Turns the JSON body of a latest news list response into an HjLatestDataListResult. parseResponse
 * reads total_cnt and has_more, then runs parseItem on each element of the list array and keeps
 * the non-null items. Errors at page level give null, which the request reports as a parse error.
 * An item with a bad field is only dropped.
 */
package com.zendalia.data.content.raw.latestdata;

import android.text.TextUtils;
import android.util.Log;

import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HjLatestNewsListParser extends
		ResponseParser<HjLatestDataListResult> {
	private static String logTag = "HjLatestNewsListParser";

	private HjLatestDataListItem parseItem(JSONObject json) {
		HjLatestDataListItem item = new HjLatestDataListItem();
		try {
			// Any missing required key throws and discards the whole item.
			item.id = json.getString("news_id");
			item.title = json.getString("title");
			// Scaled by 1000; e.g. 1700000000 becomes 1700000000000.
			item.ctime = json.getLong("ctime") * 1000;
			item.author = json.getString("author");
			item.imgUrl = json.getString("icon");
			try {
				// 解析包名，解析失败时只记录日志
				item.pkgName = json.getString("package_name");
			} catch (Exception e) {
				// package_name is optional; pkgName stays empty and the item is kept.
				Log.d(logTag, "榜单包名解析失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	@Override
	public HjLatestDataListResult parseResponse(HttpResponse response) {
		String content = Utils.responseToString(response);
		// An empty body returns null, not an empty page.
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		HjLatestDataListResult result = new HjLatestDataListResult();
		try {
			JSONObject json = new JSONObject(content);
			result.totalCount = json.getInt("total_cnt");
			// A non-positive total ends parsing with no items and hasMore false.
			if (result.totalCount <= 0) {
				// 列表为空
				return result;
			}
			// 总个数值大于0，继续解析
			if (json.getInt("has_more") == 1) {
				// Only exactly 1 counts as more pages.
				result.hasMore = true;
			} else {
				result.hasMore = false;
			}
			JSONArray ja = json.getJSONArray("list");
			HjLatestDataListItem item = null;
			int size = ja.length();
			for (int i = 0; i < size; ++i) {
				// A non-object element throws and voids the whole page.
				JSONObject itemJson = ja.getJSONObject(i);
				item = parseItem(itemJson);
				if (item != null) {
					result.items.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
