/*
 * Describes the GET request for one video's detail. The URL comes from formatting
 * ApiUrls.videoDetailUrl with the video id; no headers are added and no body is sent.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class VideoDetailTask extends HttpTask {

	private String videoId = "1";

	public VideoDetailTask(Context context, String videoId) {
		super(context, HttpMethod.Get);
		this.videoId = videoId;
	}

	@Override
	protected String buildUrl() {
		// The id is substituted into the format string exactly as it was given to the constructor,
		// with no encoding.
		return String.format(ApiUrls.videoDetailUrl, videoId);
	}

	@Override
	protected void prepareRequest(HttpUriRequest request) {

	}

	@Override
	protected HttpEntity buildEntity() {
		return null;
	}

	@Override
	public String getTaskName() {
		return "HjRequestVideoDetailTask";
	}

	@Override
	protected TaskType getType() {
		return TaskType.addnew;
	}

}
