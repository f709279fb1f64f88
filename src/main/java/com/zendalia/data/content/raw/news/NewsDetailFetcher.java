/*
 * Requests one news article's detail and turns the outcome into a single listener call. It extends
 * ContentRequest and supplies a NewsDetailTask and a NewsDetailParser through createTask and
 * createParser. The response callbacks use the inherited parser field and report onSuccess or
 * onFailed. Until setDetailListener is called every callback does nothing, so the listener must be
 * set before the request completes.
 */
package com.zendalia.data.content.raw.news;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;

import org.apache.http.HttpResponse;

public class NewsDetailFetcher extends ContentRequest<HjNewsDetail> {

	private Context context = null;
	private String newsId = "1";
	private String version = "v2";
	private IHjRequestItemDetailListener<HjNewsDetail> detailListener = null;

	public NewsDetailFetcher(Context context, String newsId, String version) {
		super();
		// Keeps the application context rather than the caller's, so a short-lived context such as
		// an activity is not retained; a null context throws here.
		this.context = context.getApplicationContext();
		this.newsId = newsId;
		this.version = version;
	}

	@Override
	protected HttpTask createTask() {
		return new NewsDetailTask(context, newsId, version);
	}

	public void setDetailListener(
			IHjRequestItemDetailListener<HjNewsDetail> listener) {
		detailListener = listener;
	}

	@Override
	public void onResponse(HttpResponse response) {
		if (detailListener != null) {
			// Parsing only happens when a listener is present. A null result is reported as a
			// parse error together with the HTTP status.
			HjNewsDetail newsDetailResult = parser.parseResponse(response);

			if (newsDetailResult != null) {
				detailListener.onSuccess(newsDetailResult);
			} else {
				detailListener.onFailed(response.getStatusLine()
						.getStatusCode(), ErrorCodes.errorParse,
						ErrorCodes.msgParseError);
			}
		}
	}

	@Override
	protected ResponseParser<HjNewsDetail> createParser() {
		return new NewsDetailParser();
	}

	@Override
	public void onErrorResponse(HttpResponse response) {
		if (detailListener != null) {
			// Prefers the server's own error code and message. If the error body yields no model,
			// it falls back to the generic network error with the HTTP status.
			HjErrorResponseModel errorResponseModel = parser.parseErrorResponse(response);
			if (errorResponseModel != null) {
				detailListener.onFailed(response.getStatusLine().getStatusCode(),
						errorResponseModel.errorCode, errorResponseModel.errorMessage);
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

}
