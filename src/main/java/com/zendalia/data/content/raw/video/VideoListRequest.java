/*
 * Fetches a page of videos for a keyword and reports it to an optional listener. The constructor
 * decides the mode: the first sets listType and leaves pageIndex at 1, while the second sets
 * pageIndex and leaves listType at 0. createTask then builds the matching VideoListTask.
 * handleResponse maps a null parse result to a parse failure, no items to onEmpty, and items to
 * onSuccess followed by Utils.recordUpdate for the keyword.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;

public class VideoListRequest extends ContentRequest<VideoListResult> {

	private Context context = null;
	private String keyword = "";
	private int pageSize = 10;
	private int pageIndex = 1;
	private int listType = 0;

	private IHjRequestItemListListener<HjVideoListItem> listener = null;

	public VideoListRequest(int listType,Context context,String keyword, int pageSize) {
		super();
		this.context = context.getApplicationContext();
		this.keyword = keyword;
		this.pageSize = pageSize;
		this.listType = listType;
	}
	
	public VideoListRequest(Context context,String keyword, int pageSize, int pageIndex) {
		super();
		this.context = context.getApplicationContext();
		this.keyword = keyword;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}

	@Override
	protected HttpTask createTask() {
		// Only listType 1 selects the listType-based task. Any other value, even one passed to the
		// first constructor, falls back to the paged task.
		if(this.listType == 1)
		{
			return new VideoListTask(this.listType, context, keyword, pageSize);
		}
		
		return new VideoListTask(context, keyword, pageSize, pageIndex);
	}

	public void setListener(IHjRequestItemListListener<HjVideoListItem> listener) {
		this.listener = listener;
	}

	@Override
	public void handleResponse(HttpResponse response) {
		if (listener != null) {
			VideoListResult hjVideoListResult = parser.parseResponse(response);
			if(hjVideoListResult == null) {
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorCodes.errorParse, ErrorCodes.msgParseError);
				return;
			}
			// A zero total and a positive total whose items all failed to parse both end here as
			// empty, not as failed.
			if (hjVideoListResult.items.size() == 0) {
				listener.onEmpty();
			} else {
				listener.onSuccess(hjVideoListResult.totalCount,
						hjVideoListResult.hasMore, hjVideoListResult.items);
				// The update is recorded only after a non-empty success, never on empty or failed
				// results.
				Utils.recordUpdate(context, keyword);
			}
		}
	}

	@Override
	protected ResponseParser<VideoListResult> createParser() {
		return new VideoListParser();
	}

	@Override
	public void handleErrorResponse(HttpResponse response) {
		if (listener != null) {
			HjErrorResponseModel errorResponseModel = parser.parseError(response);
			if (errorResponseModel != null) {
				listener.onFailed(response.getStatusLine().getStatusCode(),
						errorResponseModel.errorCode, errorResponseModel.errorMessage);
			} else {
				listener.onFailed(response.getStatusLine().getStatusCode(), ErrorCodes.errorNetwork,
						ErrorCodes.msgNetworkError);
			}
		}
	}

	@Override
	public void onRequestFailed() {
		if (listener != null) {
			// No response exists here, so 0 is passed as the HTTP status.
			listener.onFailed(0, ErrorCodes.errorNetwork, ErrorCodes.msgNetworkError);
		}
	}

}
