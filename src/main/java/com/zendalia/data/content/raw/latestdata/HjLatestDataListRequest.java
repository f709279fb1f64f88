/*
 * Builds and runs one page request for a latest content list, where type 10, 11 or 12 selects the
 * strategy, news or video parser. The single HjLatestListTask picks the matching URL from the same
 * type. Parsed pages, error bodies and transport failures each become at most one call on the
 * listener stored by setListener. Without a listener nothing is parsed or reported.
 */
package com.zendalia.data.content.raw.latestdata;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;

import org.apache.http.HttpResponse;

public class HjLatestDataListRequest extends
		ContentRequest<HjLatestDataListResult> {

	private Context appContext = null;
	private IHjRequestItemListListener<HjLatestDataListItem> listener = null;
	private int type;
	private int pageIndex;
	private int pageSize;

	public HjLatestDataListRequest(Context context, int type, int pageIndex,
			int pageSize) {
		// Holds only the application context.
		appContext = context.getApplicationContext();
		this.type = type;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	protected HttpTask createRequest() {
		// Passes pageSize before pageIndex, the order HjLatestListTask expects.
		return new HjLatestListTask(appContext, type, pageSize, pageIndex);

	}

	public void setListener(
			IHjRequestItemListListener<HjLatestDataListItem> newListener) {
		listener = newListener;
	}

	@Override
	public void onResponse(HttpResponse response) {
		if (listener != null) {
			HjLatestDataListResult videoListResult = parser
					.parseResponse(response);
			if (videoListResult != null) {
				// An empty list, whether from total_cnt 0 or from every item failing to parse,
				// goes to onEmpty.
				if (videoListResult.items.size() == 0) {
					listener.onEmpty();
				} else {
					listener.onSuccess(videoListResult.totalCount,
							videoListResult.hasMore, videoListResult.items);
				}
			} else {
				// A null result, from an empty body or malformed page JSON, is a parse error
				// reported with the HTTP status.
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorCodes.errorParse, ErrorCodes.msgParseError);
			}
		}
	}

	@Override
	protected ResponseParser<HjLatestDataListResult> createParser() {
		ResponseParser<HjLatestDataListResult> parser;
		switch (type) {
		case 10:
			parser = new HjLatestStrategyListParser();
			break;
		case 11:
			parser = new HjLatestNewsListParser();
			break;
		case 12:
			parser = new HjLatestVideoListParser();
			break;
		// Unknown types fall back to the strategy parser, the same default HjLatestListTask uses
		// for its URL, so the two switches must change together.
		default:
			parser = new HjLatestStrategyListParser();
			break;

		}
		return parser;
	}

	@Override
	public void onErrorResponse(HttpResponse response) {
		if (listener != null) {
			HjErrorResponseModel errorResponse = parser
					.parseError(response);
			if (errorResponse != null) {
				listener.onFailed(response.getStatusLine().getStatusCode(),
						errorResponse.errorCode, errorResponse.errorMessage);
			} else {
				// An error body that yields no model is reported with the generic network error
				// codes.
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorCodes.errorNetwork, ErrorCodes.msgNetworkError);
			}

		}
	}

	@Override
	public void onFailure() {
		if (listener != null) {
			// No response exists here, so status 0 is passed.
			listener.onFailed(0, ErrorCodes.errorNetwork,
					ErrorCodes.msgNetworkError);
		}
	}
}
