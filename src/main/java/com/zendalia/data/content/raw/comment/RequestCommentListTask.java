/*
 * Describes the GET request for one page of comments: the package name and page number are
 * substituted into ApiUrls.commentListUrl, with no extra headers and no body.
 */
package com.zendalia.data.content.raw.comment;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class RequestCommentListTask extends HttpTask{
	private String packageName = "";
	private int page = 0;
	
	public RequestCommentListTask(Context context,String packageName,int page) {
		super(context, HttpMethod.Get);
		this.packageName = packageName;
		this.page = page;
		
	}

	@Override
	protected String getUrl() {
		
		// Arguments are passed as package first and page second, so the format string must take a
		// string placeholder and then an integer one, for example %s before %d.
		return String.format(ApiUrls.commentListUrl, packageName,page);
	}

	@Override
	protected void setHeaders(HttpUriRequest request) {
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}

	@Override
	public String getTaskName() {
		return "HjRequestCommentListTask";
	}

	@Override
	protected TaskType getRequestType() {
		return TaskType.addnew;
	}

}
