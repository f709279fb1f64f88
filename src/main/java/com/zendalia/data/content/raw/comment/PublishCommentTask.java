/*
 * Builds the POST request that publishes a comment. The content, rating and package are packed
 * into a JSON object, and that JSON text is sent as the value of one form field named param. The
 * URL comes from ApiUrls.publishCommentUrl, and the header declares a form-encoded body.
 */
package com.zendalia.data.content.raw.comment;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;
import com.zendalia.data.util.Logger2;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

class PublishCommentTask extends HttpTask {

	private static final Logger2 logger = Logger2.getLogger("HjPublishCommentTask");
	private String content = "";
	private int gameRating = 0;
	private String packageName = "";
	
	public PublishCommentTask(Context context, String packageName, String content,
			int gameRating) {
		super(context, HttpMethod.Post);
		this.content = content;
		this.gameRating = gameRating;
		this.packageName = packageName;
	}

	/**
	 * If a JSONException occurs, the keys after it are left out, but the method still returns the
	 * text of whatever object was built, never null.
	 */
	private String buildJsonParam() {
		JSONObject root = new JSONObject();
		try {
			root.put("content", content);
			root.put("game_rating", gameRating);
			root.put("package", packageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	@Override
	protected String getUrl() {
		return ApiUrls.publishCommentUrl;
	}

	@Override
	protected void setHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity getEntity() {
		StringBuffer sb = new StringBuffer();
		// The body looks like param={"content":"hi","game_rating":5,"package":"a.b"}, and
		// getBytes() encodes it with the platform default charset, UTF-8 on Android.
		sb.append("param=");
		sb.append(buildJsonParam());
		logger.debug("body==" + new String(sb));
		return new ByteArrayEntity(new String(sb).getBytes());
	}

	@Override
	public String getTaskName() {
		return "HjPublishCommentTask";
	}

	@Override
	protected TaskType getRequestType() {
		return TaskType.addnew;
	}
	
	
}
