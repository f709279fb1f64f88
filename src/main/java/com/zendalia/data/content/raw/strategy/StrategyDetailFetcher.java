/*
 * Requests one strategy entry's detail and turns the outcome into a single listener call. It
 * extends ContentRequest, supplying a StrategyDetailTask and a StrategyDetailParser through
 * createTask and createParser. The callbacks use the inherited parser field and report onSuccess
 * or onFailed. Until setDetailListener is called every callback does nothing, so the listener must
 * be set before the request completes.
 */
package com.zendalia.data.content.raw.strategy;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;

import org.apache.http.HttpResponse;

public class StrategyDetailFetcher extends ContentRequest<HjStrategyDetail> {

	private Context context = null;
	private String strategyId = "";
	private String version = "v2";
	private IHjRequestItemDetailListener<HjStrategyDetail> detailListener = null;

	public StrategyDetailFetcher(Context context, String strategyId,String version) {
		super();
		// Keeps the application context so a short-lived caller context is not retained; a null
		// context throws here.
		this.context = context.getApplicationContext();
		this.strategyId = strategyId;
		this.version = version;
	}

	@Override
	protected HttpTask createTask() {
		return new StrategyDetailTask(context, strategyId,version);
	}

	@Override
	public void onResponse(HttpResponse response) {
		if (detailListener != null) {
			// Parsing only happens when a listener is present. A null result from the parser is
			// reported as a parse error with the HTTP status.
			HjStrategyDetail strategyDetailResult = parser.parseResponse(response);
			if (strategyDetailResult != null) {
				detailListener.onSuccess(strategyDetailResult);
			} else {
				detailListener.onFailed(response.getStatusLine()
						.getStatusCode(), ErrorCodes.errorParse,
						ErrorCodes.msgParseError);
			}
		}
	}

	@Override
	protected ResponseParser<HjStrategyDetail> createParser() {
		return new StrategyDetailParser();
	}

	@Override
	public void onErrorResponse(HttpResponse response) {
		if (detailListener != null) {
			// Prefers the server's error code and message. If the error body yields no model, it
			// falls back to the generic network error with the HTTP status.
			HjErrorResponseModel errorResponseModel = parser
					.parseErrorResponse(response);
			if (errorResponseModel != null) {
				detailListener.onFailed(response.getStatusLine().getStatusCode(), errorResponseModel.errorCode, errorResponseModel.errorMessage);
			} else {
				detailListener.onFailed(response.getStatusLine().getStatusCode(), ErrorCodes.errorNetwork, ErrorCodes.msgNetworkError);
			}
		}
	}

	@Override
	public void onNetworkError() {
		if (detailListener != null) {
			// No response exists here, so 0 is passed where an HTTP status would go.
			detailListener.onFailed(0, ErrorCodes.errorNetwork, ErrorCodes.msgNetworkError);
		}
	}

	public void setDetailListener(
			IHjRequestItemDetailListener<HjStrategyDetail> listener) {
		detailListener = listener;
	}

}
