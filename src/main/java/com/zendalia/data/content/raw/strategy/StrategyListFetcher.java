/*
 * Requests a page of strategy list entries and reports the outcome to a list listener. It gives
 * ContentRequest a StrategyListTask and a StrategyListParser. The parsed result, error response or
 * network failure is then mapped to onSuccess, onEmpty or onFailed. The two constructors set the
 * request shape, and callbacks do nothing until setListListener is called.
 */
package com.zendalia.data.content.raw.strategy;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;

public class StrategyListFetcher extends ContentRequest<StrategyListResult> {

	private Context context = null;
	private String category = "";
	private int page = 0;
	private int pageSize = 10;
	private int type = 0;
	private IHjRequestItemListListener<HjStrategyListItem> listListener = null;

	/**
	 * page keeps its default of 0 here. With type 1 the thumb list request is built; with any
	 * other type the paged request is sent with page 0.
	 */
	public StrategyListFetcher(int type,Context context, String category,
			int pageSize) {
		super();
		this.type = type;
		this.context = context.getApplicationContext();
		this.category = category;
		this.pageSize = pageSize;
	}

	public StrategyListFetcher(Context context, String category, int pageSize,
			int page) {
		super();
		this.context = context.getApplicationContext();
		this.category = category;
		this.pageSize = pageSize;
		this.page = page;
	}

	@Override
	protected HttpTask createTask() {
		HttpTask strategyListTask;
		// Only the first constructor sets type, so a fetcher built with a page always takes the
		// paged branch.
		if(type==1){
			strategyListTask = new StrategyListTask(type,context, category, pageSize);
		}else{
			strategyListTask = new StrategyListTask(context, category, pageSize, page);
		}
		return strategyListTask;
	}

	public void setListListener(
			IHjRequestItemListListener<HjStrategyListItem> listener) {
		listListener = listener;
	}

	@Override
	public void onResponse(HttpResponse response) {
		if (listListener != null) {
			StrategyListResult listResult = parser.parseResponse(response);

			if (listResult != null) {
				// StrategyListParser returns a result for every non-empty body. Bodies that are
				// not valid JSON therefore also arrive here without items and are reported through
				// onEmpty.
				if (listResult.items.size() == 0) {
					listListener.onEmpty();
				} else {
					listListener.onSuccess(listResult.totalCount,
							listResult.hasMore, listResult.items);
					// The category's update is recorded only after a non-empty success.
					Utils.recordUpdate(context, category);
				}
			} else {
				listListener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorCodes.errorParse, ErrorCodes.msgParseError);
			}
		}
	}

	@Override
	protected ResponseParser<StrategyListResult> createParser() {
		return new StrategyListParser();
	}

	@Override
	public void onErrorResponse(HttpResponse response) {
		if (listListener != null) {
			// Error bodies go through the same parser's parseErrorResponse. A null model means no
			// readable error was found.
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
