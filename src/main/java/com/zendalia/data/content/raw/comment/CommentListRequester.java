/*
 * Fetches one page of comments for a package and reports the outcome to an
 * IHjRequestItemListListener. createTask supplies a RequestCommentListTask and createParser a
 * CommentListParser, and the callbacks read the inherited parser field. Each callback forwards its
 * result to the listener, so setListener must be called before the response arrives. While the
 * listener is null, every callback does nothing.
 */
package com.zendalia.data.content.raw.comment;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;

import org.apache.http.HttpResponse;

public class CommentListRequester extends ContentRequest<CommentListResult>{

	private Context context = null;
	private String packageName = "";
	private int page = 1;
	
	private IHjRequestItemListListener<HjCommentListItem> listener = null;
	
	
	
	public CommentListRequester(Context context,String packageName,
			int page) {
		this.context = context;
		this.packageName = packageName;
		this.page = page;
	}
	@Override
	protected HttpTask createTask() {
		HttpTask task = new RequestCommentListTask(context,packageName,page);
		return task;
	}

    public void setListener(IHjRequestItemListListener<HjCommentListItem> listener) {
		this.listener = listener;
	}
	
	    @Override
	public void onSuccessReceived(HttpResponse response) {
			if (listener != null) {
				// Parsing happens only when a listener is set, so a response nobody listens to is
				// never parsed.
				CommentListResult result = parser.parseResponse(response);
				if (result != null) {
					int itemNum = result.items.size();
					// An empty item list calls onEmpty even when totalCount is positive, for
					// example when every entry failed to parse.
					if (itemNum == 0) {
						listener.onEmpty();
					} else {
						listener.onSuccess(result.totalCount, result.hasMore, result.items);
					}
				} else {
					// A null parse result is reported with the HTTP status and the parse error
					// code.
					listener.onFailed(response.getStatusLine().getStatusCode(), ErrorCodes.errorParse,
							ErrorCodes.msgParseError);
				}
			}
		}
	    @Override
		protected ResponseParser<CommentListResult> createParser() {
			return new CommentListParser();
		}
		@Override
	public void onErrorReceived(HttpResponse response) {
			if (listener != null) {
				// A server error body is forwarded as it is; if it cannot be parsed, the failure
				// falls back to the network error code with the real status.
				HjErrorResponseModel errorModel = parser.parseError(response);
				if (errorModel != null) {
					listener.onFailed(response.getStatusLine().getStatusCode(),errorModel.errorCode,errorModel.errorMessage);
				}else{
					listener.onFailed(response.getStatusLine().getStatusCode(),ErrorCodes.errorNetwork,ErrorCodes.msgNetworkError);
				}
			}
		}

		@Override
	public void onNetworkError() {
			if (listener != null) {
				// No HTTP status is available here, so 0 is passed.
				listener.onFailed(0, ErrorCodes.errorNetwork, ErrorCodes.msgNetworkError);
			}
		}

}
