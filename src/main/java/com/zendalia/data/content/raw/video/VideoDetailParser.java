/*
 * Turns an HTTP response body into an HjVideoDetail. parseResponse reads the body as text and
 * builds a JSON object; only when that object has an "info" key does it pass it to parseDetail.
 * parseDetail copies the info fields and then each entry of the "urls" array. An empty body,
 * malformed JSON or a missing "info" key yields null.
 */
package com.zendalia.data.content.raw.video;

import android.text.TextUtils;

import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideoDetailParser extends ResponseParser<HjVideoDetail> {

	private static HjVideoDetail parseDetail(JSONObject jsonResponse) {
		HjVideoDetail hjVideoDetail = new HjVideoDetail();
		try {
			JSONObject jsonObjInfo = jsonResponse.getJSONObject("info");
			hjVideoDetail.title = jsonObjInfo.getString("title");
			// ctime arrives in seconds and is stored in milliseconds, so 1500000000 becomes
			// 1500000000000.
			hjVideoDetail.ctime = jsonObjInfo.getLong("ctime") * 1000;
			hjVideoDetail.author = jsonObjInfo.getString("author");
			JSONArray jsonArrUrls = jsonObjInfo.getJSONArray("urls");
			int size = jsonArrUrls.length();
			JSONObject jsonObj;
			HjVideoDetail.HjVideoUrlInfo hjVideoUrlInfo;
			for (int i = 0; i < size; i++) {
				jsonObj = jsonArrUrls.getJSONObject(i);
				hjVideoUrlInfo = new HjVideoDetail.HjVideoUrlInfo();
				hjVideoUrlInfo.url = jsonObj.getString("url");
				hjVideoUrlInfo.platformType = jsonObj.getInt("plat_type");
				hjVideoDetail.urlList.add(hjVideoUrlInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hjVideoDetail;
	}

	@Override
	public HjVideoDetail parseResponse(HttpResponse response) {
		HjVideoDetail detail = null;
		JSONObject jsonObjResponse = null;
		String strResponse = Utils.responseToString(response);
		if (!TextUtils.isEmpty(strResponse)) {
			try {
				jsonObjResponse = new JSONObject(strResponse);
				if (jsonObjResponse.has("info")) {
					detail = parseDetail(jsonObjResponse);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return detail;
	}

}
