/*
 * Builds the GET request for a strategy list, with no body and no extra setup. Which constructor
 * is used decides whether the thumb list URL or the paged list URL is formatted.
 */
package com.zendalia.data.content.raw.strategy;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class StrategyListTask extends HttpTask {

	private String category;
	/**
	 * page has no initializer, so it is 0 whenever the first constructor is used.
	 */
	private int page;
	private int pageSize = 10;
	private int type = 0;

	public StrategyListTask(int type, Context context, String category,
			int pageSize) {
		super(context, HttpMethod.Get);
		this.category = category;
		this.pageSize = pageSize;
		this.type = type;
	}

	/**
	 * type stays 0 here, so getUrl always formats the paged URL.
	 */
	public StrategyListTask(Context context, String category, int pageSize,
			int page) {
		super(context, HttpMethod.Get);
		this.category = category;
		this.pageSize = pageSize;
		this.page = page;
	}

	@Override
	protected String getUrl() {
		// Type 1 fills strategyThumbListUrl with type, category and page size. Any other type
		// fills strategyListUrl with category, page and page size, so each pattern's placeholders
		// must follow that order.
		if (type == 1) {
			return String.format(ApiUrls.strategyThumbListUrl, type, category,
					pageSize);
		} else {
			return String.format(ApiUrls.strategyListUrl, category, page,
					pageSize);
		}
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
		return "HjRequestStrategyListTask";
	}

}
