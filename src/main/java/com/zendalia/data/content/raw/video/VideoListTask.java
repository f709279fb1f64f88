/*
 * Builds the GET URL for a video list, adding no headers and no body. The constructor used fixes
 * the mode, since listType stays 0 unless the first constructor sets it.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class VideoListTask extends HttpTask {

	private String keyword = "";
	private int pageSize = 10;
	private int pageIndex = 1;
	private int listType = 0;

	public VideoListTask(int listType,Context context,String keyword, int pageSize) {
		super(context, HttpMethod.Get);
		this.keyword = keyword;
		this.pageSize = pageSize;
		this.listType = listType;
	}
	
	public VideoListTask(Context context,String keyword, int pageSize, int pageIndex) {
		super(context, HttpMethod.Get);
		this.keyword = keyword;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}

	@Override
	protected String buildUrl() {
		// With listType 1, the thumb-list format gets listType, keyword and pageSize, and
		// pageIndex is not used. Otherwise the list format gets keyword, pageIndex and pageSize in
		// that order, so the argument order must match each format's placeholders.
		if(this.listType == 1) {
			return String.format(ApiUrls.videoThumbListUrl,this.listType,keyword,this.pageSize);
		}
		
		return String.format(ApiUrls.videoListUrl,keyword,this.pageIndex,this.pageSize);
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
		return "HjRequestVideoListTask";
	}

	@Override
	protected TaskType getType() {
		return TaskType.addnew;
	}

}
