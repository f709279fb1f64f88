/*
 * Describes the GET request for one strategy entry. The URL comes from the strategyDetailUrl
 * pattern filled with the id and version, and the request has no body and no extra setup.
 */
package com.zendalia.data.content.raw.strategy;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class StrategyDetailTask extends HttpTask {

	private String strategyId = "1";
	/**
	 * This default is always replaced by the constructor's version argument.
	 */
	private String version = "v1";

	public StrategyDetailTask(Context context, String strategyId,String version) {
		super(context, HttpMethod.Get);
		this.strategyId = strategyId;
		this.version = version;
	}

	@Override
	protected String getUrl() {
		// Arguments are passed as id, then version, so the pattern's placeholders must expect that
		// order.
		return String.format(ApiUrls.strategyDetailUrl, strategyId,version);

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
		return "HjRequestStrategyDetailTask";
	}


}
