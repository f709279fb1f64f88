/*
 * Turns a video list response into a VideoListResult. parseResponse requires a "total_cnt" key. A
 * count of zero or less returns an empty result at once, without reading "has_more" or "list". A
 * positive count reads both and fills items through parseItem. Items that fail to parse are
 * dropped, but any JSON error outside them makes the whole call return null.
 */
package com.zendalia.data.content.raw.video;

import android.text.TextUtils;

import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideoListParser extends ResponseParser<VideoListResult> {
	
	private static HjVideoListItem parseItem(JSONObject jsoItem) {
		HjVideoListItem hjVideoListItem = new HjVideoListItem();
		try {
			hjVideoListItem.id = jsoItem.getString("video_id");
			hjVideoListItem.title = jsoItem.getString("title");
			hjVideoListItem.previewUrl = jsoItem.getString("preview");
			// ctime is converted from seconds to milliseconds.
			hjVideoListItem.ctime = jsoItem.getLong("ctime") * 1000;
			hjVideoListItem.keywords = jsoItem.getString("key_words");
			hjVideoListItem.vcount = jsoItem.getInt("v_cnt");
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null lets the caller skip this one item instead of failing the whole list.
			hjVideoListItem = null;
		}
		return hjVideoListItem;
	}

	@Override
	public VideoListResult parseResponse(HttpResponse response) {
		JSONObject jsonObjResponse = null;
		JSONArray jsoArr = null;
		VideoListResult hjVideoListResult = null;
		String strResponse = Utils.responseToString(response);
		if (!TextUtils.isEmpty(strResponse)) {
			try {
				jsonObjResponse = new JSONObject(strResponse);
				if(!jsonObjResponse.has("total_cnt"))
				{
					return null;
				}
					
				int totalCount = jsonObjResponse.getInt("total_cnt");
				VideoListResult result = new VideoListResult();
				result.totalCount = totalCount;
				// For example, {"total_cnt":0} gives a result with totalCount 0, hasMore false and
				// no items.
				if(totalCount <= 0) {
					return result;
				}
				
				int hasMore = jsonObjResponse.getInt("has_more");
				// Only the value 1 means more pages follow; 0 or any other number sets false.
				if(hasMore == 1)
				{
					result.hasMore = true;
				}
				else
				{
					result.hasMore = false;
				}
				
				jsoArr = jsonObjResponse.getJSONArray("list");
				HjVideoListItem hjVideoListItem = null;
				JSONObject jsonObj = null;
				int size = jsoArr.length();
				for (int i = 0; i < size; i++) {
					jsonObj = jsoArr.getJSONObject(i);
					hjVideoListItem = parseItem(jsonObj);
					if (hjVideoListItem != null) {
						result.items.add(hjVideoListItem);
					}
				}
				// only a fully parsed list is handed out
				hjVideoListResult = result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hjVideoListResult;
	}


}
