/*
 * Builds the GET request that reports the app start time. It puts the client clock, in whole
 * seconds, into the query string, sends no entity and adds nothing in prepareRequest.
 */
package com.zendalia.data.c.switcher;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class InitTimeSendTask extends HttpTask {
	private long clientTime = 0;

	public InitTimeSendTask(Context context) {
		super(context, HttpMethod.Get);
		// The time is captured when the task is built, not when it is sent. Integer division
		// truncates, so 5,250 ms becomes 5.
		clientTime = System.currentTimeMillis() / 1000;
	}

	/*
	 * 请求地址，带上客户端当前时间（秒）
	 */
	@Override
	protected String getUrl() {
		// %d needs an integral argument, so the long is boxed explicitly as a Long.
		return String.format(
				"http://data.stats-server.example/?a=reportappstarttime&c=sdk&client_time=%d",
				Long.valueOf(clientTime));
	}

	@Override
	public String getName() {
		return "HjSendInitTimeTask";
	}

	@Override
	protected TaskType getTaskType() {
		return TaskType.updateold;
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}

	@Override
	protected void prepareRequest(HttpUriRequest httpRequest) {

	}
}
