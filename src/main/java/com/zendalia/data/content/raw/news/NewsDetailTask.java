/*
 * Describes the GET request for one news article. The URL comes from the newsDetailUrl pattern
 * filled with the id and version, and the request has no body and no extra setup.
 */
package com.zendalia.data.content.raw.news;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class NewsDetailTask extends HttpTask {

	/**
	 * These defaults are always replaced by the constructor arguments.
	 */
	private String newsId = "1";
	private String version = "v2";

	public NewsDetailTask(Context context, String newsId,String version) {
		super(context, HttpMethod.Get);
		this.newsId = newsId;
		this.version = version;
	}

	@Override
	protected String getUrl() {
		// Arguments are passed as id, then version, so the pattern's placeholders must expect them
		// in that order.
		return String.format(ApiUrls.newsDetailUrl, newsId,version);

	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}

	@Override
	protected TaskType getType() {
		return TaskType.addnew;
	}

	@Override
	protected void prepareRequest(HttpUriRequest request) {

	}

	@Override
	public String getName() {
		return "HjRequestNewsDetailTask";
	}

}
