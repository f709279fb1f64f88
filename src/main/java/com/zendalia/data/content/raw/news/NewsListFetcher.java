/*
 * Requests a page of news list entries and reports the outcome to a list listener. It gives
 * ContentRequest a NewsListTask and a NewsListParser. The parsed result, error response or network
 * failure is then mapped to onSuccess, onEmpty or onFailed. The two constructors set the request
 * shape, and callbacks do nothing until setListListener is called.
 */
package com.zendalia.data.content.raw.news;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;

/**
 * 获取资讯列表
 * 
 */
public class NewsListFetcher extends ContentRequest<NewsListResult> {

	private Context context = null;
	private String category = "";
	private int pageSize = 10;
	private int page = 1;
	private int type = 0;
	private IHjRequestItemListListener<HjNewsListItem> listListener = null;

	/**
	 * page keeps its default of 1 here. With type 1 the thumb list request is built; with any
	 * other type the paged request is sent with page 1.
	 */
	public NewsListFetcher(int type,Context context, String category, int pageSize) {
		super();
		this.context = context.getApplicationContext();
		this.category = category;
		this.pageSize = pageSize;
		this.type = type;
	}

	public NewsListFetcher(Context context, String category, int pageSize,
			int page) {
		super();
		this.context = context.getApplicationContext();
		this.category = category;
		this.pageSize = pageSize;
		this.page = page;
	}

	@Override
	protected HttpTask createTask() {
		HttpTask newsListTask;
		// Only the first constructor sets type, so a fetcher built with a page always takes the
		// paged branch.
		if(type == 1){
			newsListTask = new NewsListTask(type,context, category, pageSize);
		}else{
			newsListTask = new NewsListTask(context, category, pageSize, page);
		}
		return newsListTask;
	}

	public void setListListener(
			IHjRequestItemListListener<HjNewsListItem> listener) {
		listListener = listener;
	}

	@Override
	public void onResponse(HttpResponse response) {
		if (listListener != null) {
			NewsListResult listResult = parser.parseResponse(response);

			if (listResult != null) {
				// Any parsed result without items, including one whose total_cnt was 0, goes to
				// onEmpty rather than onSuccess.
				if (listResult.items.size() == 0) {
					listListener.onEmpty();
				} else {
					listListener.onSuccess(listResult.totalCount,
							listResult.hasMore, listResult.items);
					// The category's update is recorded only after a non-empty success, never on
					// empty or failed responses.
					Utils.recordUpdate(context, category);
				}
			} else {
				listListener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorCodes.errorParse, ErrorCodes.msgParseError);
			}
		}
	}

	@Override
	protected ResponseParser<NewsListResult> createParser() {
		return new NewsListParser();
	}

	@Override
	public void onErrorResponse(HttpResponse response) {
		if (listListener != null) {
			// Error bodies go through the same parser's parseErrorResponse. A null model means the
			// body held no readable error.
			HjErrorResponseModel errorResponseModel = parser
					.parseErrorResponse(response);
			if (errorResponseModel != null) {
				listListener.onFailed(response.getStatusLine().getStatusCode(),
						errorResponseModel.errorCode,
						errorResponseModel.errorMessage);
			} else {
				listListener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorCodes.errorNetwork, ErrorCodes.msgNetworkError);
			}
		}
	}

	@Override
	public void onNetworkError() {
		if (listListener != null) {
			// There is no response to read a status from, so 0 is passed.
			listListener.onFailed(0, ErrorCodes.errorNetwork,
					ErrorCodes.msgNetworkError);
		}
	}
}
