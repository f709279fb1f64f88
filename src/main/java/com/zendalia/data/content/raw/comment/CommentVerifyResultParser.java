/*
 * Reads the integer result field of a publish-comment response into an HjCommentVerifyResult.
 */
package com.zendalia.data.content.raw.comment;

import android.text.TextUtils;

import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentVerifyResultParser extends
		ResponseParser<HjCommentVerifyResult> {

	@Override
	public HjCommentVerifyResult parseResponse(HttpResponse response) {
		String responseString = Utils.responseToString(response);
		HjCommentVerifyResult result = null;
		if (!TextUtils.isEmpty(responseString)) {
			try {
				JSONObject root = new JSONObject(responseString);
				// Returns null for an empty body, invalid JSON, or a missing or non-integer
				// result, and the publisher reports any of these as a parse error.
				HjCommentVerifyResult parsed = new HjCommentVerifyResult();
				parsed.verifyResult = root.getInt("result");
				result = parsed;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

}
