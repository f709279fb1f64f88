/*
 * Describes the active-report request to the HttpTask base: a POST to a fixed URL, with no entity
 * and nothing added in prepareRequest.
 */
package com.zendalia.data.c.starttime;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.Logger2;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class StartTimeSendTask extends HttpTask {

	private static final Logger2 logger = Logger2
			.getLogger("HjSendStartTimeTask");
	private boolean hasSent = false;
	private String payload = "";

	public StartTimeSendTask(Context context) {
		super(context, HttpMethod.Post);
	}

	/*
	 * 任务名称，也用作线程名
	 */
	@Override
	public String getName() {
		// RequestTask uses this string as the thread name when no dispatcher is set.
		return "HjSendStartTimeTask";
	}

	@Override
	protected TaskType getTaskType() {
		return TaskType.updateold;
	}

	/*
	 * 请求提交的Entity，此请求不带内容
	 */
	@Override
	protected HttpEntity getEntity() {
		return null;
	}

	/*
	 * 请求地址
	 */
	@Override
	protected String getUrl() {
		return "http://data.stats-server.example/?a=reportactive&c=sdk&first=1";
	}

	/**
	 * Nothing is added here, so the request goes out with only what HttpTask sets.
	 */
	@Override
	protected void prepareRequest(HttpUriRequest httpUriPost) {
		
	}

	

}
