/*
 * Describes a GET request that reports a package download, with the package name in the query
 * string and no headers or body.
 */
package com.zendalia.data.download;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class SendDownloadInfoTask extends HttpTask{

	private String packageName = "";
	public SendDownloadInfoTask(Context context,String packageName) {
		super(context, HttpMethod.Get);
		this.packageName = packageName;
	}

	@Override
	protected String getUrl() {
		// The package name goes into the query string exactly as %s formats it.
		return String.format(
				"http://api.example/?a=reportdownload&c=sdk&package=%s", packageName);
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
		return "HjSendDownloadInfoTask";
	}

	@Override
	protected TaskType getRequestType() {
		return TaskType.addnew;
	}

}
