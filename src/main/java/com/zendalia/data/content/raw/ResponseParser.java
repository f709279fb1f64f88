/*
 * Base for turning an HttpResponse into a typed result. Subclasses parse success bodies, while
 * error bodies share one JSON format that is parsed here.
 */
package com.zendalia.data.content.raw;

import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应答解析器，解析失败时返回 null
 */
public abstract class ResponseParser<T> {

	public abstract T parseResponse(HttpResponse response);

	/**
	 * 解析错误应答，内容不可读时返回 null
	 */
	public HjErrorResponseModel parseErrorResponse(HttpResponse response) {
		HjErrorResponseModel model = new HjErrorResponseModel();
		try {
			JSONObject root = new JSONObject(Utils.responseToString(response));
			model.errorCode = root.getInt("error_code");
			model.errorMessage = root.getString("error_msg");
		} catch (JSONException e) {
			// A non-JSON body or a missing key gives null, never a partly filled model.
			model = null;
		}
		return model;
	}

	public HjErrorResponseModel parseError(HttpResponse response) {
		// Forwards unchanged, so overriding parseErrorResponse also changes this.
		return parseErrorResponse(response);
	}
}
