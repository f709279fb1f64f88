/*
 * Turns a news detail response body into an HjNewsDetail. parseResponse returns null for an empty
 * body, invalid JSON or a body without "info". Otherwise parseDetail copies the fields out of the
 * "info" object.
 */
package com.zendalia.data.content.raw.news;

import android.text.TextUtils;

import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

class NewsDetailParser extends ResponseParser<HjNewsDetail> {

	private static HjNewsDetail parseDetail(JSONObject responseJson) {
		HjNewsDetail detail = new HjNewsDetail();
		try {
			JSONObject infoObj = responseJson.getJSONObject("info");
			detail.title = infoObj.getString("title");
			// ctime arrives in seconds and is stored in milliseconds, for example 1500000000
			// becomes 1500000000000.
			detail.ctime = infoObj.getLong("ctime") * 1000;
			detail.content = infoObj.getString("content");
			detail.author = infoObj.getString("author");
			detail.keywords = infoObj.getString("key_words");
			detail.vcount = infoObj.getInt("v_cnt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	@Override
	public HjNewsDetail parseResponse(HttpResponse response) {
		HjNewsDetail detail = null;
		String responseText = Utils.responseToString(response);
		if (!TextUtils.isEmpty(responseText)) {
			try {
				JSONObject responseJson = new JSONObject(responseText);
				if (responseJson.has("info")) {
					detail = parseDetail(responseJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return detail;
	}

}
