/*
 * Builds the GET request for a news list, with no body and no extra setup. Which constructor is
 * used decides whether the thumb list URL or the paged list URL is formatted.
 */
package com.zendalia.data.content.raw.news;

import android.content.Context;

import com.zendalia.data.http.HttpMethod;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskType;
import com.zendalia.data.util.ApiUrls;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class NewsListTask extends HttpTask {

	private String category = "";
	private int page = 1;
	private int pageSize = 10;
	private int type = 0;
	/**
	 * page is left at 1 here, and only matters if type is not 1.
	 */
	public NewsListTask(int type, Context context, String category, int pageSize) {
		super(context, HttpMethod.Get);
		this.category = category;
		this.pageSize = pageSize;
		this.type = type;
	}

	/**
	 * type stays 0 here, so getUrl always formats the paged URL.
	 */
	public NewsListTask(Context context, String category, int pageSize, int page) {
		super(context, HttpMethod.Get);
		this.category = category;
		this.pageSize = pageSize;
		this.page = page;
	}

	@Override
	protected String getUrl() {
		// Type 1 fills newsThumbListUrl with type, category and page size. Any other type fills
		// newsListUrl with category, page and page size, so each pattern's placeholders must
		// follow that order.
		if (type == 1) {
			return String.format(ApiUrls.newsThumbListUrl,type,category,pageSize);
		} else {
			return String.format(ApiUrls.newsListUrl, category, page, pageSize);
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
		return "HjRequestNewsListTask";
	}

}
