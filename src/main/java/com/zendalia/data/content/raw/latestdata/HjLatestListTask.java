/*
 * Describes a GET request for one page of a latest content list, with no body and no extra request
 * settings. Both the URL template and the task name are chosen from type: 10 is strategy, 11 news,
 * 12 video.
 */
package com.zendalia.data.content.raw.latestdata;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class HjLatestListTask extends HttpTask {
	private int pageSize;
	private int pageIndex;
	private int type;

	/**
	 * Parameters come as pageSize then pageIndex, while every URL template takes pageIndex first.
	 */
	public HjLatestListTask(Context context, int type, int pageSize,
			int pageIndex) {
		super(context, HttpMethod.Get);
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.type = type;
	}

	@Override
	protected String buildUrl() {
		String mUrl = "";
		switch (type) {
		case 10:
			mUrl = String.format(ApiUrls.newStrategyRankUrl, pageIndex,
					pageSize);
			break;
		case 11:
			mUrl = String.format(ApiUrls.newNewsRankUrl, pageIndex, pageSize);
			break;
		case 12:
			mUrl = String.format(ApiUrls.newVideoRankUrl, pageIndex, pageSize);
			break;

		// Types other than 10, 11 and 12 use the strategy template, matching the parser default in
		// HjLatestDataListRequest.
		default:
			mUrl = String.format(ApiUrls.newStrategyRankUrl, pageIndex,
					pageSize);
			break;

		}
		return mUrl;

	}

	@Override
	protected void configureRequest(HttpUriRequest request) {
	}

	@Override
	protected HttpEntity buildEntity() {
		return null;
	}

	@Override
	public String getName() {
		String mName = "";
		switch (type) {
		case 10:
			mName = "HjLatestStrategyList";
			break;
		case 11:
			mName = "HjLatestNewsList";
			break;
		case 12:
			mName = "HjLatestVideoList";
			break;

		// Other types get no name, and the method returns an empty string.
		default:
			break;

		}
		return mName;
	}

	@Override
	protected TaskType getType() {
		return TaskType.addnew;
	}

}
